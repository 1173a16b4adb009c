package com.fennefen.msn;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test public void storedMemberShowsOnWelcomeScreen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("msn_explorer", 0)
                .edit().putString("users", "alice\t3").commit();
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> t = texts(a);
        assertTrue(t.toString(), t.contains("alice"));
        assertTrue(t.contains("Add New User"));
        assertTrue(t.contains("Guest Sign In"));
    }
}
