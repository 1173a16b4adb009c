package com.fennefen.msn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class WelcomeTest extends AppHarness {

    private String stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("msn_explorer", 0).getString("users", "");
    }

    private void addUser(String name, int button) {
        click("Add New User");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add New User", shadowOf(d).getTitle().toString());
        ((EditText) shadowOf(d).getView()).setText(name);
        d.getButton(button).performClick();
        settle();
    }

    @Test public void startShowsStoredMembersLinksAndPlaysBegin() {
        storeMembers("alice\t3\n");
        launch();
        assertTrue(texts().containsAll(java.util.List.of("alice", "Add New User", "Guest Sign In",
                "Connection Settings", "Forgot Your Password?")));
        assertEquals(R.raw.begin, lastSound());
    }

    @Test public void addNewUserStoresNameThatSurvivesRestartAndIgnoresBlanks() {
        storeMembers("alice\t3\n");
        launch();
        addUser("  bob ", DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts().contains("bob"));
        assertEquals("alice\t3\nbob\t2\n", stored());
        addUser("   ", DialogInterface.BUTTON_POSITIVE);
        addUser("bob", DialogInterface.BUTTON_POSITIVE);
        assertEquals("alice\t3\nbob\t2\n", stored());
        controller.recreate();
        app = controller.get();
        assertTrue(texts().contains("bob"));
        addUser("", DialogInterface.BUTTON_NEUTRAL);
        assertEquals(portal("/signup/"), startedUrl());
    }

    @Test public void memberSignsInWithGreetingForTheHour() {
        storeMembers("alice\t3\n");
        launch();
        click("alice");
        assertEquals(R.raw.tileselect, lastSound());
        signIn("alice", "wonderland");
        assertTrue(texts().contains("MSN Today"));
        int slot = MsnClient.greetingSlot(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        assertEquals(new int[] {R.raw.morning, R.raw.afternoon, R.raw.evening}[slot], lastSound());
    }

    @Test public void wrongPasswordShowsServerErrorAndRowCloses() {
        storeMembers("alice\t3\n");
        launch();
        signIn("alice", "wrong");
        assertEquals("Sign-in failed: Invalid member name or password.", dialogMessage());
        assertTrue(texts().contains("Sign In"));
        click("Cancel");
        assertFalse(texts().contains("Sign In"));
        click("alice");
        app.onBackPressed();
        assertFalse(texts().contains("Sign In"));
        assertFalse(app.isFinishing());
    }
}
