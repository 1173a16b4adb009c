package com.fennefen.msn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShellTest extends AppHarness {

    private void member() {
        storeMembers("alice\t3\n");
        launch();
        signIn("alice", "wonderland");
    }

    @Test public void guestEntersShellOnTodayWithWeatherAndTopNews() {
        launch();
        guest();
        assertTrue(texts().contains("MSN Today"));
        assertEquals("MSN Weather: Redmond, WA -- 54F Rain\n\n"
                + "Storm heads for the coast\n  Weather Desk\n\n"
                + "Local team wins the cup\n  Sports Wire\n\n", page());
        assertEquals("Done", status());
    }

    @Test public void memberTabsShowInboxContactsChatCalendarAndGroups() {
        member();
        tapToolbar(3);
        assertTrue(page(), page().startsWith("[New] Lunch on Friday?\nFrom: bob\nNoon at the usual place.\n\n"
                + "Photos\nFrom: carol\n"));
        tapToolbar(5);
        assertEquals("Alice Liddell (alice@portal.example)\nCarol Jones (carol@portal.example)\n"
                + "MSN Bot (msnbot@portal.example)\n\n"
                + "msnbot: Hi alice! Ask me about the weather.\nalice: Is it raining?\n", page());
        click("My Calendar");
        assertEquals("2026-12-28 10:00  Dentist\n\n2026-12-31 20:00  New Year party\n\n", page());
        tapToolbar(6);
        assertTrue(page(), page().contains("Chess Club (3 members)\n  Weekly games and puzzles\n\n"));
    }

    @Test public void guestGetsMessagesInsteadOfMailAndCalendarAndNoChat() {
        launch();
        guest();
        tapToolbar(3);
        assertEquals("Sign in with your member name to read your Hotmail.", page());
        click("My Calendar");
        assertEquals("Sign in with your member name to see your calendar.", page());
        tapToolbar(5);
        assertEquals("Carol Jones (carol@portal.example)\nMSN Bot (msnbot@portal.example)\n", page());
    }

    @Test public void signOutPlaysGoodbyeReturnsToWelcomeAndClearsCredentials() {
        member();
        tapTitle(true);
        assertEquals(R.raw.goodbye, lastSound());
        assertTrue(texts().contains("Guest Sign In"));
        guest();
        tapToolbar(3);
        assertEquals("Sign in with your member name to read your Hotmail.", page());
    }

    @Test public void failedRequestShowsPageCannotBeDisplayed() {
        launch();
        guest();
        stub.stop();
        click("Refresh");
        assertTrue(page(), page().startsWith("The page cannot be displayed: "));
        assertEquals("Done", status());
    }
}
