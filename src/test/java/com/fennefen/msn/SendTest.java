package com.fennefen.msn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import java.util.List;
import org.junit.Test;

public class SendTest extends AppHarness {

    /** Fills To, Subject and body of the compose bar and presses Send. */
    private void send(String to, String subject, String body) {
        List<EditText> e = edits(); // search, address, To, Subject, body
        e.get(2).setText(to);
        e.get(3).setText(subject);
        e.get(4).setText(body);
        click("Send");
    }

    @Test public void mailReachesTheRecipientsInbox() {
        storeMembers("alice\t3\nbob\t2\n");
        launch();
        signIn("alice", "wonderland");
        send("bob", "Quote \"this\"", "Line one\nline two");
        assertEquals("Message sent.", status());
        assertEquals(R.raw.dialog, lastSound());
        assertEquals("", edits().get(4).getText().toString());
        tapTitle(true);
        signIn("bob", "builder");
        tapToolbar(3);
        assertTrue(page(), page().contains("[New] Quote \"this\"\nFrom: alice\nLine one\nline two\n\n"));
    }

    @Test public void emptyFieldsSendNothingAndServerErrorIsShown() {
        storeMembers("alice\t3\n");
        launch();
        signIn("alice", "wonderland");
        send("", "Hi", "body");
        send("bob", "Hi", "  ");
        assertEquals("Done", status());
        send("zed", "Hi", "Hello");
        assertEquals("Send failed: No such member: zed", status());
    }

    @Test public void guestGetsDialogAndSendsNothing() {
        launch();
        guest();
        send("bob", "Hi", "Hello");
        assertEquals("Guests cannot send messages. Sign Out and sign in with your member name.", dialogMessage());
        assertEquals("Hello", edits().get(4).getText().toString());
    }

    @Test public void instantMessageOnContactsTabReloadsWithIt() {
        storeMembers("alice\t3\n");
        launch();
        signIn("alice", "wonderland");
        tapToolbar(5);
        send("msnbot", "", "Thanks, bot");
        assertTrue(page(), page().endsWith("alice: Is it raining?\nalice: Thanks, bot\n"));
        assertEquals("Done", status());
        assertNull(dialogMessage());
    }
}
