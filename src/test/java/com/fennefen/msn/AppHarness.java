package com.fennefen.msn;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import stubs.PortalStub;

/** Runs the real MainActivity against the portal stand-in on this machine, and acts as its user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    static {
        // MainActivity reads the portal address once, so one port serves the whole run.
        if (System.getProperty("msn.portal") == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                System.setProperty("msn.portal", "http://localhost:" + s.getLocalPort());
            } catch (IOException e) { throw new RuntimeException(e); }
        }
        System.setProperty("http.keepAlive", "false");
    }

    PortalStub stub;
    ActivityController<MainActivity> controller;
    MainActivity app;
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before public void startStub() throws IOException {
        String url = System.getProperty("msn.portal");
        stub = PortalStub.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
    }

    @After public void stopStub() { stub.stop(); }

    void storeMembers(String lines) {
        RuntimeEnvironment.getApplication().getSharedPreferences("msn_explorer", 0)
                .edit().putString("users", lines).commit();
    }

    void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        app = controller.get();
        settle();
    }

    /** Waits for the worker threads, then runs what they posted, until nothing is left. */
    void settle() {
        for (int round = 0; round < 20; round++) {
            boolean waited = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().startsWith("Thread-") && t.isAlive() && t != Thread.currentThread()) {
                    try { t.join(10000); } catch (InterruptedException e) { throw new RuntimeException(e); }
                    waited = true;
                }
            }
            // A worker that ended before the scan has already posted its result.
            boolean pending = !shadowOf(android.os.Looper.getMainLooper()).isIdle();
            ShadowLooper.idleMainLooper();
            if (!waited && !pending) return;
        }
    }

    int lastSound() { return players.get(players.size() - 1).getSourceResId(); }

    List<View> views() {
        List<View> out = new ArrayList<>();
        collect(app.findViewById(android.R.id.content), out);
        return out;
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View v : views()) if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        return out;
    }

    View view(String text) {
        for (View v : views())
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        throw new AssertionError("no view \"" + text + "\" in " + texts());
    }

    View viewOf(String className) {
        for (View v : views()) if (v.getClass().getSimpleName().equals(className)) return v;
        throw new AssertionError("no " + className);
    }

    void click(String text) {
        view(text).performClick();
        settle();
    }

    List<EditText> edits() {
        List<EditText> out = new ArrayList<>();
        for (View v : views()) if (v instanceof EditText) out.add((EditText) v);
        return out;
    }

    /** Page text of the shell: the content view in its scroller. */
    String page() {
        for (View v : views()) if (v.getParent() instanceof ScrollView) return ((TextView) v).getText().toString();
        throw new AssertionError("no page in " + texts());
    }

    String status() {
        List<String> t = texts();
        return t.get(t.size() - 1);
    }

    void signIn(String member, String password) {
        click(member);
        edits().get(0).setText(password);
        click("Sign In");
    }

    void guest() { click("Guest Sign In"); }

    /** The shell's scale, read off the toolbar that MainActivity sized from it. */
    float scale() { return viewOf("ToolbarView").getWidth() / (float) Chrome.TOOLBAR_W; }

    void tap(View v, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    void tapToolbar(int button) {
        int[] r = Chrome.TB_RECT[button];
        float s = scale();
        tap(viewOf("ToolbarView"), (r[0] + r[2] / 2f) * s, (r[1] + r[3] / 2f) * s);
    }

    /** Taps the title bar just inside the right end of "Sign Out" or of "Help & Settings". */
    void tapTitle(boolean signOut) {
        View title = viewOf("TitleView");
        title.draw(new Canvas(Bitmap.createBitmap(title.getWidth(), title.getHeight(), Bitmap.Config.ARGB_8888)));
        float s = scale();
        Paint p = new Paint();
        p.setTextSize(s * 11f);
        float right = title.getWidth() - s * 10f - (signOut ? 0 : p.measureText("Sign Out") + s * 16f);
        tap(title, right - 1, title.getHeight() / 2f);
    }

    String startedUrl() {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getAction() + " " + i.getDataString();
    }

    String portal(String path) { return Intent.ACTION_VIEW + " " + System.getProperty("msn.portal") + path; }

    String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }
}
