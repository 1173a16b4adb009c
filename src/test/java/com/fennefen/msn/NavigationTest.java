package com.fennefen.msn;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class NavigationTest extends AppHarness {

    private String title() { return texts().get(texts().indexOf("More Choices") + 1); }

    @Test public void toolbarSwitchesTabsAndOpensPortalPages() {
        launch();
        guest();
        int[] tabButtons = {3, 5, 6, 2};
        String[] titles = {"Hotmail", "Online Contacts", "People & Chat", "MSN Today"};
        for (int i = 0; i < tabButtons.length; i++) {
            tapToolbar(tabButtons[i]);
            assertEquals(titles[i], title());
        }
        int[] pageButtons = {4, 7, 8, 9};
        String[] ids = {"favorites", "money", "shopping", "music"};
        for (int i = 0; i < pageButtons.length; i++) {
            tapToolbar(pageButtons[i]);
            assertEquals(portal("/?tab=" + ids[i]), startedUrl());
        }
        tapToolbar(0);
        assertEquals(null, startedUrl());
        assertEquals("MSN Today", title());
    }

    @Test public void slowerLoadOfALeftTabDoesNotReplaceTheCurrentOne() throws InterruptedException {
        launch();
        guest();
        synchronized (stub) { // the portal answers nothing until the block ends
            view("My Communities").performClick();
            view("My Calendar").performClick();
            while (!page().startsWith("Sign in")) { Thread.sleep(10); ShadowLooper.idleMainLooper(); }
        }
        settle();
        assertEquals("My Calendar", title());
        assertEquals("Sign in with your member name to see your calendar.", page());
    }

    @Test public void railItemsAndWebSearch() {
        launch();
        guest();
        click("My Communities");
        assertEquals("People & Chat", title());
        click("My City");
        assertEquals("MSN Today", title());
        click("My Stocks");
        assertEquals(portal("/?tab=money"), startedUrl());
        click("My Horoscope");
        assertEquals(portal("/"), startedUrl());
        edits().get(0).setText("red car");
        click(" Go");
        assertEquals(portal("/?tab=search&q=red+car"), startedUrl());
    }

    @Test public void addressBarCommands() {
        launch();
        guest();
        tapToolbar(3);
        assertEquals("http://portal.example/?tab=mail", edits().get(1).getText().toString());
        click("More Choices");
        assertEquals(portal("/?tab=mail"), startedUrl());
        click("Stop");
        assertEquals("Stopped.", status());
        assertEquals("Sign in with your member name to read your Hotmail.", page());
        click("Refresh");
        assertEquals("Done", status());
        assertEquals("Hotmail", title());
        edits().get(1).setText("  /x  ");
        click("Go");
        assertEquals(portal("/x"), startedUrl());
        edits().get(1).setText("http://example.org/");
        click("Go");
        assertEquals("android.intent.action.VIEW http://example.org/", startedUrl());
    }

    @Test public void settingsLinksOpenSettingsPages() {
        launch();
        click("Forgot Your Password?");
        assertEquals(portal("/?tab=settings"), startedUrl());
        click("Connection Settings");
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS + " null", startedUrl());
        guest();
        tapTitle(false);
        assertEquals(portal("/?tab=settings"), startedUrl());
    }
}
