/*
 * Drives a two-screen portal client: a welcome screen where a locally stored member is picked and
 * signs in, or a guest enters, and a shell screen whose tabs fetch JSON from the portal API and
 * show it as plain text. Both screens are built in code with pixel sizes derived from two scale
 * factors fixed in onCreate, sw for the welcome screen and sc for the shell. Sign-in, tab loads
 * and sends each run on a new worker thread that calls the shared client and hands results back
 * through the main-thread handler, because views may only be touched there. Fields such as
 * signedIn, selUser and curTab carry state between screens, and showWelcome and showShell rebuild
 * the whole view tree each time they run.
 */
package com.fennefen.msn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MSN Explorer style client.
 *
 *   Welcome -> logon background + link row + user tiles + password row
 *   Shell   -> title bar + toolbar + left rail + address bar + tab content
 *              + compose bar
 */
public class MainActivity extends Activity {

    /**
     * Root of every portal address: openWeb prefixes it to paths that start with "/", and the same
     * value is handed to the client when it is constructed.
     */
    private static final String BASE_URL = System.getProperty("msn.portal", "https://portal.example");
    /**
     * Name of the private shared-preferences file; its "users" key holds the member list that
     * usersAdd writes and usersLoad reads.
     */
    private static final String PREFS = "msn_explorer";

    // Header strip heights in reference units, multiplied by the scene scale.
    private static final int TITLE_H = 26;
    /**
     * Address bar height in reference units; the shell multiplies it by sc, so at sc 2 the bar is
     * 48 px tall.
     */
    private static final int ADDR_H  = 24;
    // Height of the welcome background plate in reference units.
    private static final float P_H = Chrome.LOGON_H;

    /**
     * Order matters: welcomeLink switches on the index, with 0 opening settings, 1 entering as
     * guest, 2 opening the password page and any later index adding a user.
     */
    private static final String[] WELCOME_LINKS = {
            "Connection Settings", "Guest Sign In", "Forgot Your Password?", "Add New User"};

    /**
     * TAB_TITLE and TAB_URL are parallel and indexed by curTab from 0 to 4; goTab shows the title
     * and the path, and loadTab branches on the same index.
     */
    private static final String[] TAB_TITLE = {
            "MSN Today", "Hotmail", "Online Contacts", "My Calendar", "People & Chat"};
    private static final String[] TAB_URL = {
            "/", "/?tab=mail", "/?tab=messenger", "/?tab=calendar", "/?tab=groups"};
    /**
     * buildRail maps each index to a tab or web page in its click switch, so reordering these
     * labels changes what each item opens.
     */
    private static final String[] RAIL_ITEMS = {
            "My City", "My Calendar", "My Stocks", "My Communities", "My Horoscope"};
    /**
     * Index order is the contract with addrCmd, which switches on position: 0 Go, 1 Stop, 2 Print,
     * 3 Refresh, anything else More Choices.
     */
    private static final String[] ADDR_CMDS =
            {"Go", "Stop", "Print", "Refresh", "More Choices"};

    /**
     * Handler on the main looper; worker threads post through it so that view updates and screen
     * switches happen on the ui thread.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());
    /**
     * One client shared by every worker thread; sign-in stores credentials on it and guest entry
     * or sign-out clears them, so each later request goes through the state those calls left.
     */
    private final MsnClient client = new MsnClient(BASE_URL);

    private float sc, sw;              // shell / welcome chrome scales
    /**
     * Both are plain sans-serif system faces; label, TitleView and ToolbarView choose between
     * them.
     */
    private Typeface tahoma, tahomaBold;

        /**
         * Looks a drawable up by its resource name at run time, so art names such as "msn_tile_3"
         * can be assembled from numbers.
         */
        private Bitmap bmp(String name) {
            int id = getResources().getIdentifier(name, "drawable", getPackageName());
            // Without inScaled set to false the decoder would resize the bitmap for the screen
            // density, and callers would then scale it a second time by sw or sc.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inScaled = false; // keep the art's own pixel size
            return BitmapFactory.decodeResource(getResources(), id, o);
        }

        private void openWeb(String path) {
            String url = path.startsWith("/") ? BASE_URL + path : path;
            try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); }
            catch (Exception ignored) { }
        }

        /**
         * Builds a text view whose size is in raw pixels, so callers pass an already scaled value
         * such as 11 * sw. Font padding is turned off so the text sits tightly inside the fixed
         * heights the layouts use.
         */
        private TextView label(String text, int color, float px, boolean bold) {
            TextView tv = new TextView(this);
            tv.setText(text);
            tv.setTextColor(color);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
            tv.setTypeface(bold ? tahomaBold : tahoma);
            tv.setIncludeFontPadding(false);
            return tv;
        }

        /**
         * The scales are fixed here, before any screen is built. The saved users must be loaded
         * before showWelcome runs, since that method lays out one tile per entry.
         */
        @Override protected void onCreate(Bundle s) {
            super.onCreate(s);
            int winW = getResources().getDisplayMetrics().widthPixels;
            float dp = getResources().getDisplayMetrics().density;
            // Example: a 1080 px wide screen at density 2.625 gives 1080 / 800 = 1.35 against
            // 2.625 * 0.75 = 1.97, so sc = 1.97 and the 800-unit toolbar becomes about 1575 px,
            // wider than the screen; this is why it sits in a horizontal scroller.
            sc = Math.max((float) winW / Chrome.TOOLBAR_W, dp * 0.75f);  // shell: 800-wide reference with a density floor
            // The same screen gives sw = 1080 / 632 ≈ 1.71, so the welcome art always spans the
            // full width and the 416-unit plate is about 711 px tall.
            sw = (float) winW / Chrome.LOGON_W;  // welcome: 632-wide reference
            tahoma = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            tahomaBold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
            usersLoad();
            showWelcome();
            playWav(R.raw.begin);
        }

        /**
         * While a tile is selected, Back closes its password row by clearing the selection and
         * rebuilding the welcome screen; otherwise the default Back behaviour runs, including from
         * the shell.
         */
        @Override public void onBackPressed() {
            if (selUser >= 0) { selUser = -1; showWelcome(); }
            else super.onBackPressed();
        }

        // ---------------------------------------------------------- users --
        // Stored as "<user><TAB><tile>" lines.

        private final ArrayList<String> users = new ArrayList<>();
        /**
         * Parallel to users: userTile.get(i) is the picture number for users.get(i), so both lists
         * must always be added to and cleared together.
         */
        private final ArrayList<Integer> userTile = new ArrayList<>();
        private int selUser = -1;        // selected user tile, -1 for none
        private String curUser = "Guest";
        /**
         * Read by loadTab for the mail and calendar tabs and for the contacts chat history, and by
         * sendAction; only a successful welcomeSignIn sets it to true.
         */
        private boolean signedIn = false;

        /**
         * Rebuilds both lists from the stored text. Each line is split at its last tab, with the
         * name before it and the tile number after it. A line with no tab, or with the tab first
         * (an empty name), is skipped, which also covers the single empty string that splitting an
         * empty store returns. An unparsable number gives tile 0, so "Ann\tx" still loads as Ann
         * with tile 0.
         */
        private void usersLoad() {
            users.clear();
            userTile.clear();
            String raw = getSharedPreferences(PREFS, MODE_PRIVATE).getString("users", "");
            for (String line : raw.split("\n")) {
                int t = line.lastIndexOf('\t');
                if (t <= 0) continue;
                users.add(line.substring(0, t));
                try { userTile.add(Integer.parseInt(line.substring(t + 1))); }
                catch (NumberFormatException e) { userTile.add(0); }
            }
        }

        /**
         * Adds one member and rewrites the whole store. Newlines and tabs become spaces so the
         * name cannot break the line format, and blank or already present names are ignored. The
         * tile number comes from the new list size: the third user added gets 3 % 12 = 3, and the
         * twelfth gets 0.
         */
        private void usersAdd(String u) {
            u = u.replace('\n', ' ').replace('\t', ' ').trim();
            if (u.isEmpty() || users.contains(u)) return;
            users.add(u);
            userTile.add(users.size() % 12);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < users.size(); i++)
                sb.append(users.get(i)).append('\t').append(userTile.get(i)).append('\n');
            // apply writes in the background; the in-memory lists are already updated, so the
            // rebuilt welcome screen does not wait for the write.
            getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("users", sb.toString()).apply();
        }

        // ============================================================ Welcome ==

        private void showWelcome() {
            // Rebuilds the whole welcome screen from scratch on every selection change. A
            // FrameLayout with absolute margins places each piece in sw-scaled reference units.
            // Because the title bar overlays the frame, every top margin adds TITLE_H * sw to push
            // content below it.
            FrameLayout root = new FrameLayout(this);
            root.setBackgroundColor(Color.rgb(0, 51, 102));

            root.addView(new TitleView(false, sw),
                    new FrameLayout.LayoutParams(-1, Math.round(TITLE_H * sw)));

            ImageView plate = new ImageView(this);
            plate.setImageBitmap(bmp("msn_logon_bg"));
            plate.setScaleType(ImageView.ScaleType.FIT_XY);
            // The plate is stretched to full width and P_H units tall, so its aspect follows the
            // 632-unit reference rather than the bitmap.
            FrameLayout.LayoutParams bgLp = new FrameLayout.LayoutParams(-1, Math.round(P_H * sw));
            bgLp.topMargin = Math.round(TITLE_H * sw);
            root.addView(plate, bgLp);

            // Link row at the top right, separated by thin dividers.
            LinearLayout links = new LinearLayout(this);
            links.setOrientation(LinearLayout.HORIZONTAL);
            links.setGravity(Gravity.CENTER_VERTICAL);
            for (int i = 0; i < WELCOME_LINKS.length; i++) {
                if (i > 0) {
                    View d = new View(this);
                    d.setBackgroundColor(0xFF888888);
                    // The divider is one reference unit wide but never under 1 px, so it stays
                    // visible when sw would round to 0, as at sw 0.4.
                    LinearLayout.LayoutParams lk = new LinearLayout.LayoutParams(
                            Math.max(1, Math.round(sw)), Math.round(14 * sw));
                    lk.leftMargin = Math.round(5 * sw);
                    lk.rightMargin = Math.round(6 * sw);
                    links.addView(d, lk);
                }
                SpannableString txt = new SpannableString(WELCOME_LINKS[i]);
                txt.setSpan(new UnderlineSpan(), 0, 1, 0); // first letter underlined
                TextView tv = label("", Color.rgb(0xEB, 0xF0, 0xFA), 11 * sw, false);
                tv.setText(txt);
                // idx is copied into a final local because the listener runs later and cannot
                // capture the changing loop variable.
                final int idx = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) { welcomeLink(idx); }
                });
                links.addView(tv);
            }
            FrameLayout.LayoutParams linksLp = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT);
            // Example at sw 1: 7 + 26 = 33 px from the top, which clears the title bar.
            linksLp.topMargin = Math.round(7 * sw) + Math.round(TITLE_H * sw);
            linksLp.rightMargin = Math.round(14 * sw);
            root.addView(links, linksLp);

            // User tiles: one row per user, stepping 64 units from y 129.
            for (int i = 0; i < users.size(); i++) {
                int tx = Math.round(90 * sw);
                // Example at sw 1: the first user's tile sits at 129 + 26 = 155 px and the second
                // at 193 + 26 = 219 px, so each 52-unit tile leaves a 12-unit gap.
                int ty = Math.round((129 + i * 64) * sw) + Math.round(TITLE_H * sw);
                int size = Math.round(52 * sw);
                FrameLayout tile = new FrameLayout(this);
                // The selected tile gets a white frame around its 48-unit face, which is inset by
                // 2 units; the other tiles are light grey.
                tile.setBackgroundColor(i == selUser ? Color.WHITE : Color.LTGRAY);
                ImageView face = new ImageView(this);
                // The stored number is reduced modulo 13 to build the art name, so a stored 15
                // loads "msn_tile_2".
                face.setImageBitmap(bmp("msn_tile_" + (userTile.get(i) % Chrome.TILE_COUNT)));
                face.setScaleType(ImageView.ScaleType.FIT_XY);
                FrameLayout.LayoutParams faceLp = new FrameLayout.LayoutParams(Math.round(48 * sw), Math.round(48 * sw));
                faceLp.leftMargin = faceLp.topMargin = Math.round(2 * sw);
                tile.addView(face, faceLp);
                FrameLayout.LayoutParams tileLp = new FrameLayout.LayoutParams(size, size);
                tileLp.leftMargin = tx;
                tileLp.topMargin = ty;
                root.addView(tile, tileLp);

                TextView name = label(users.get(i), Color.rgb(0xEB, 0xF0, 0xFA), 11 * sw, false);
                FrameLayout.LayoutParams nameLp = new FrameLayout.LayoutParams(-2, -2);
                nameLp.leftMargin = tx + size + Math.round(8 * sw);
                // A selected name moves up from 18 to 6 units so that the password row, placed 27
                // units down, fits beneath it.
                nameLp.topMargin = ty + Math.round((i == selUser ? 6 : 18) * sw);
                root.addView(name, nameLp);

                final int idx = i;
                // Tapping a tile or its name records the selection, plays a sound and rebuilds the
                // screen, so the highlight, the name position and the password row all follow
                // selUser.
                View.OnClickListener sel = new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        selUser = idx;
                        playWav(R.raw.tileselect);
                        showWelcome();
                    }
                };
                tile.setOnClickListener(sel);
                name.setOnClickListener(sel);

                // Inline password row beside the selected tile.
                if (i == selUser) addPasswordRow(root, tx + size, ty);
            }

            setContentView(root);
        }

        /**
         * Adds the password field with Sign In and Cancel beside the selected tile; x is the
         * tile's right edge and yTop its top, both in pixels. It is called only for the selected
         * index, so selUser is valid when Sign In is tapped.
         */
        private void addPasswordRow(FrameLayout root, int x, int yTop) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);

            EditText pass = new EditText(this);
            pass.setSingleLine(true);
            // Class text combined with the password variation masks the typed characters.
            pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pass.setBackgroundColor(Color.WHITE);
            pass.setTextColor(Color.BLACK);
            pass.setTextSize(TypedValue.COMPLEX_UNIT_PX, 11 * sw);
            pass.setPadding(Math.round(3 * sw), 0, Math.round(3 * sw), 0);
            row.addView(pass, new LinearLayout.LayoutParams(Math.round(150 * sw), Math.round(20 * sw)));

            Button go = new Button(this);
            Button cancel = new Button(this);
            // Flat grey buttons.
            for (int i = 0; i < 2; i++) {
                // Both buttons get the same flat styling through this loop; index 0 is Sign In
                // with a 6-unit left gap and index 1 is Cancel with 4 units.
                final Button b = (i == 0) ? go : cancel;
                b.setText(i == 0 ? "Sign In" : "Cancel");
                b.setAllCaps(false);
                b.setTextSize(TypedValue.COMPLEX_UNIT_PX, 11 * sw);
                // drop theme padding and minimum sizes so the buttons fit their boxes
                b.setPadding(0, 0, 0, 0);
                // TextView and View keep separate minimums, so both the min and minimum setters
                // are cleared; either one left at the theme value could enlarge the button past
                // its 22-unit box.
                b.setMinHeight(0);
                b.setMinimumHeight(0);
                b.setMinWidth(0);
                b.setMinimumWidth(0);
                b.setBackgroundColor(Color.rgb(0xD4, 0xD0, 0xC8));
                b.setTextColor(Color.BLACK);
                LinearLayout.LayoutParams bl = new LinearLayout.LayoutParams(Math.round(64 * sw), Math.round(22 * sw));
                bl.leftMargin = Math.round((i == 0 ? 6 : 4) * sw);
                row.addView(b, bl);
            }
            go.setOnClickListener(new View.OnClickListener() {
                // Reads the member and the password at tap time; the row exists only while selUser
                // is set, so the lookup matches the highlighted tile.
                @Override public void onClick(View v) { welcomeSignIn(users.get(selUser), pass.getText().toString()); }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { selUser = -1; showWelcome(); }
            });

            FrameLayout.LayoutParams rowLp = new FrameLayout.LayoutParams(-2, -2);
            rowLp.leftMargin = x + Math.round(8 * sw);
            // Example at sw 1 for the first user: left is 90 + 52 + 8 = 150 px and top is 155 + 27
            // = 182 px.
            rowLp.topMargin = yTop + Math.round(27 * sw);
            root.addView(row, rowLp);
            pass.requestFocus();
        }

        /** Handles the welcome link row. */
        private void welcomeLink(int idx) {
            switch (idx) {
                case 0: { // Connection Settings -> system wireless settings
                    // ACTION_WIRELESS_SETTINGS opens the system network screen; if the device has
                    // no activity for it, the exception is ignored.
                    try { startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS)); }
                    catch (Exception ignored) { }
                    break;
                }
                case 1: { // Guest Sign In
                    signedIn = false;
                    curUser = "Guest";
                    // Guest entry clears any credentials a previous sign-in set on the client and
                    // leaves signedIn false, so loadTab and sendAction treat the session as a
                    // guest.
                    client.clearCredentials();
                    selUser = -1;
                    playWav(greetingWav());
                    showShell();
                    break;
                }
                case 2:   // Forgot Your Password?
                    openWeb("/?tab=settings");
                    break;
                default:  // Add New User
                    addNewUser();
                    break;
            }
        }

        /** Asks for a member name and adds it to the user list. */
        private void addNewUser() {
            // OK passes the raw text to usersAdd, which trims it and ignores blank or duplicate
            // names, then rebuilds the welcome screen with no tile selected so the new entry
            // appears. Cancel has no listener and only dismisses the dialog.
            final EditText name = new EditText(this);
            name.setSingleLine(true);
            name.setHint("Member name");
            new AlertDialog.Builder(this)
                    .setTitle("Add New User")
                    .setMessage("Type the member name of an MSN Explorer account to add it to this device.")
                    .setView(name)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface d, int w) {
                            usersAdd(name.getText().toString());
                            selUser = -1;
                            showWelcome();
                        }
                    })
                    // opens the sign-up page in the browser
                    .setNeutralButton("Get a new account", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface d, int w) { openWeb("/signup/"); }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }

        /**
         * Keeps the login request off the main thread. The JSON body is assembled by hand, and
         * each value goes through jsonEscape before it is placed between quotes. If request
         * returns without throwing, the shell opens on the ui thread; any exception instead shows
         * its message in a dialog and the welcome screen stays as it was.
         */
        private void welcomeSignIn(final String user, final String pass) {
            new Thread(new Runnable() {
                @Override public void run() {
                    try {
                        String body = "{\"username\":\"" + MsnClient.jsonEscape(user)
                                + "\",\"password\":\"" + MsnClient.jsonEscape(pass) + "\"}";
                        client.request("POST", "/api/login", body);
                        // Credentials are set only after the login call returns, so a failed
                        // attempt leaves whatever the client held before.
                        client.setCredentials(user, pass);
                        ui.post(new Runnable() { @Override public void run() {
                            signedIn = true;
                            curUser = user;
                            selUser = -1;
                            playWav(greetingWav());
                            showShell();
                        } });
                    } catch (final Exception e) {
                        ui.post(new Runnable() { @Override public void run() {
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle("MSN Explorer")
                                    .setMessage("Sign-in failed: " + e.getMessage())
                                    .setPositiveButton("OK", null).show();
                        } });
                    }
                }
            }).start();
        }

        /** Greeting sound for the current hour of day. */
        private int greetingWav() {
            // Slot 0 gives the morning sound, 1 the afternoon sound and any other value the
            // evening sound; MsnClient.greetingSlot decides how hours map to slots.
            int phase = MsnClient.greetingSlot(Calendar.getInstance()
                    .get(Calendar.HOUR_OF_DAY));
            if (phase == 0) return R.raw.morning;
            return phase == 1 ? R.raw.afternoon : R.raw.evening;
        }

        /** Plays a raw sound resource and releases the player when done. */
        private void playWav(int resId) {
            // MediaPlayer.create returns null when the resource cannot be prepared, and that case
            // simply returns. Each call makes its own player and releases it from the completion
            // listener, so overlapping sounds never share one player. Any exception from creation
            // or start is ignored.
            try {
                MediaPlayer mp = MediaPlayer.create(this, resId);
                if (mp == null) return;
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override public void onCompletion(MediaPlayer m) { m.release(); }
                });
                mp.start();
            } catch (Exception ignored) { }
        }

        // ============================================================== Shell ==

    private EditText etAddr;
    /**
     * These views belong to the current shell and are replaced each time showShell runs. They stay
     * null until the first shell is built, which is why setOut checks tvStatus and tvOutput.
     */
    private TextView tvTabTitle, tvOutput, tvStatus;
    private EditText etTo, etSubj, etBody;

        /**
         * Index into TAB_TITLE and TAB_URL for the tab on show; goTab sets it, and loadTab,
         * addrCmd and sendAction read it.
         */
        private int curTab = 0;

        /**
         * Ends the session from the title bar's Sign Out hot spot: it clears the sign-in flag and
         * the client credentials, plays the goodbye sound and returns to the welcome screen with
         * no tile selected.
         */
        private void shellSignOut() {
            signedIn = false;
            curUser = "Guest";
            client.clearCredentials();
            playWav(R.raw.goodbye);
            selUser = -1;
            showWelcome();
        }

        /** Sets the status line and, if given, the content text on the ui thread. */
        private void setOut(final String status, final String out) {
            // Posting lets worker threads call setOut directly. A null out keeps the current
            // content, so status-only updates such as "Stopped." leave the page text alone.
            ui.post(new Runnable() { @Override public void run() {
                if (tvStatus != null) tvStatus.setText(status);
                if (out != null && tvOutput != null) tvOutput.setText(out);
            } });
        }

        /**
         * Must run only after showShell has assigned tvTabTitle, etAddr and tvOutput. The content
         * is blanked first so the previous tab's text is not shown while the new load runs.
         */
        private void goTab(int tab) {
            curTab = tab;
            tvTabTitle.setText(TAB_TITLE[tab]);
            etAddr.setText("http://portal.example" + TAB_URL[tab]);
            tvOutput.setText("");
            loadTab();
        }

        /** Builds the current tab's text from the API, off the ui thread. */
        private void loadTab() {
            // tab is copied before the thread starts, so the branch taken matches the tab that was
            // asked for even if curTab changes during the request, and done drops the result once
            // another tab is on show. Each branch fetches JSON, reads fixed keys and appends plain
            // text. A missing key, a failed request or bad JSON all land in the catch and show
            // "The page cannot be displayed" with the exception message.
            final int tab = curTab;
            setOut("Opening " + TAB_TITLE[tab] + "...", null);
            new Thread(new Runnable() {
                private void done(final String out) {
                    ui.post(new Runnable() { @Override public void run() {
                        if (tab == curTab) { tvStatus.setText("Done"); tvOutput.setText(out); }
                    } });
                }

                @Override public void run() {
                    try {
                        StringBuilder sb = new StringBuilder();
                        if (tab == 0) { // MSN Today: weather + news
                            // The weather line joins location, temp_f and condition, so temp_f 54
                            // with condition Rain appends "54F Rain" followed by a blank line.
                            JSONObject w = new JSONObject(client.request("GET", "/api/weather?q=98052", null))
                                    .getJSONObject("weather");
                            sb.append("MSN Weather: ").append(w.getString("location"))
                              .append(" -- ").append(w.getInt("temp_f")).append("F ")
                              .append(w.getString("condition")).append("\n\n");
                            JSONArray news = new JSONObject(client.request("GET", "/api/news?channel=top", null))
                                    .getJSONArray("items");
                            for (int i = 0; i < news.length(); i++) {
                                JSONObject it = news.getJSONObject(i);
                                sb.append(it.getString("title")).append("\n  ")
                                  .append(it.getString("source")).append("\n\n");
                            }
                        } else if (tab == 1) { // Hotmail inbox
                            if (!signedIn) { done("Sign in with your member name to read your Hotmail."); return; }
                            JSONArray msgs = new JSONObject(client.request("GET", "/api/mail?folder=Inbox", null))
                                    .getJSONArray("messages");
                            for (int i = 0; i < msgs.length(); i++) {
                                JSONObject m = msgs.getJSONObject(i);
                                // is_read 0 marks an unread message with a "[New] " prefix; any
                                // other value adds nothing.
                                sb.append(m.getInt("is_read") == 0 ? "[New] " : "")
                                  .append(m.getString("subject")).append("\nFrom: ")
                                  .append(m.getString("mail_from")).append("\n")
                                  .append(m.getString("body")).append("\n\n");
                            }
                        } else if (tab == 2) { // Contacts + chat
                            JSONArray online = new JSONObject(client.request("GET", "/api/me", null))
                                    .getJSONArray("online");
                            for (int i = 0; i < online.length(); i++) {
                                JSONObject c = online.getJSONObject(i);
                                sb.append(c.getString("display_name")).append(" (")
                                  .append(c.getString("email")).append(")\n");
                            }
                            if (signedIn) {
                                // History is read for the peer named in the query, and each
                                // message becomes a "sender: body" line after the contact list.
                                JSONArray im = new JSONObject(client.request("GET", "/api/im?peer=msnbot", null))
                                        .getJSONArray("messages");
                                sb.append("\n");
                                for (int i = 0; i < im.length(); i++) {
                                    JSONObject m = im.getJSONObject(i);
                                    sb.append(m.getString("sender")).append(": ")
                                      .append(m.getString("body")).append("\n");
                                }
                            }
                        } else if (tab == 3) { // Calendar
                            if (!signedIn) { done("Sign in with your member name to see your calendar."); return; }
                            JSONArray evs = new JSONObject(client.request("GET", "/api/calendar", null))
                                    .getJSONArray("events");
                            for (int i = 0; i < evs.length(); i++) {
                                JSONObject e = evs.getJSONObject(i);
                                sb.append(e.getString("event_date")).append(" ")
                                  .append(e.getString("event_time")).append("  ")
                                  .append(e.getString("title")).append("\n\n");
                            }
                        } else { // People & Chat: communities
                            JSONArray groups = new JSONObject(client.request("GET", "/api/groups", null))
                                    .getJSONArray("groups");
                            for (int i = 0; i < groups.length(); i++) {
                                JSONObject g = groups.getJSONObject(i);
                                sb.append(g.getString("name")).append(" (")
                                  .append(g.getInt("member_count")).append(" members)\n  ")
                                  .append(g.getString("description")).append("\n\n");
                            }
                        }
                        // Reaching here means every request for the tab succeeded; the joined text
                        // replaces the page in one ui update.
                        done(sb.toString());
                    } catch (Exception e) {
                        done("The page cannot be displayed: " + e.getMessage());
                    }
                }
            }).start();
        }

        /** Title bar: tiled background, logo and caption; in the shell also
         *  the "Sign Out" and "Help & Settings" hot spots. */
        private class TitleView extends View {
            /**
             * Draws the title strip by hand and, in shell mode, acts as the button for its two
             * text hot spots. s is the scale it was built with: sw on the welcome screen and sc in
             * the shell.
             */
            private final Bitmap bg = bmp("msn_title_bg");
            private final Bitmap tile = bmp("msn_title_tile");
            private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            /**
             * The hit rects are filled in onDraw from measured text widths, so before the first
             * draw they are empty and contain no point.
             */
            private RectF help = new RectF();
            private RectF out = new RectF();
            private final float s;
            private final boolean shell;
            TitleView(boolean shellMode, float scale) { super(MainActivity.this); shell = shellMode; s = scale; }

            @Override protected void onMeasure(int wSpec, int hSpec) {
                // Width follows the parent and height is fixed at TITLE_H scaled, matching the
                // layout params that callers pass.
                setMeasuredDimension(MeasureSpec.getSize(wSpec), Math.round(TITLE_H * s));
            }

            @Override protected void onDraw(Canvas c) {
                int w = getWidth(), h = getHeight();
                // The tile bitmap repeats left to right at its scaled width until the strip is
                // covered; the last copy may run past the right edge and is clipped.
                int step = Math.round(tile.getWidth() * s);
                for (int x = 0; x < w; x += step) {
                    c.drawBitmap(tile, null, new Rect(x, 0, x + step, h), p);
                }
                // The background art is then drawn over the tiles at the left, at its own scaled
                // width and the full strip height.
                c.drawBitmap(bg, null, new Rect(0, 0, Math.round(bg.getWidth() * s), h), p);
                p.setColor(Color.WHITE);
                p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
                p.setTextSize(s * 19f);
                c.drawText("msn", s * 6, s * 19f, p);
                p.setTypeface(tahoma);
                p.setTextSize(s * 11f);
                p.setColor(Color.rgb(0x10, 0x18, 0x30));
                if (!shell) {
                    c.drawText("MSN", s * 70f, s * 17f, p);
                } else {
                    c.drawText("MSN.com -- The Microsoft Network (portal.example)", s * 70f, s * 17f, p);
                    // right-aligned "Sign Out", then "Help & Settings" to its left
                    float rx = w - s * 10f;
                    // Example at s = 1 and w = 800: rx is 790, Sign Out spans from 790 minus its
                    // text width up to 790, and Help & Settings ends 16 px further left. Both
                    // rects cover the full height, so a tap anywhere in those columns counts.
                    float ow = p.measureText("Sign Out"), hw = p.measureText("Help & Settings");
                    out.set(rx - ow, 0, rx, h);
                    c.drawText("Sign Out", rx - ow, s * 17f, p);
                    help.set(rx - ow - s * 16f - hw, 0, rx - ow - s * 16f, h);
                    c.drawText("Help & Settings", rx - ow - s * 16f - hw, s * 17f, p);
                }
            }

            @Override public boolean onTouchEvent(MotionEvent e) {
                // On the welcome screen touches are declined so they reach the views below. In the
                // shell every event is consumed: returning true on ACTION_DOWN is what makes the
                // ACTION_UP arrive, and only an UP inside a rect acts.
                if (!shell) return false;
                if (e.getAction() != MotionEvent.ACTION_UP) return true;
                if (out.contains(e.getX(), e.getY())) shellSignOut();
                else if (help.contains(e.getX(), e.getY())) openWeb("/?tab=settings");
                return true;
            }
        }

        /** Toolbar: the toolbar art stretched to the 800-unit width, with
         *  labels and hit rects taken from Chrome. */
        private class ToolbarView extends View {
            /**
             * Draws the toolbar at a fixed 800 by 70 reference size and maps taps back to
             * reference units. Chrome supplies three parallel arrays, TB_ID, TB_LABEL and TB_RECT,
             * whose rect entries are {x, y, width, height} in reference units.
             */
            private final Bitmap tb = bmp("msn_toolbar");
            private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            ToolbarView() { super(MainActivity.this); }

            @Override protected void onMeasure(int wSpec, int hSpec) {
                // The fixed width ignores the parent, so on narrow screens the view is wider than
                // the screen and the enclosing HorizontalScrollView lets it scroll.
                setMeasuredDimension(Math.round(Chrome.TOOLBAR_W * sc), Math.round(Chrome.TOOLBAR_H * sc));
            }

            @Override protected void onDraw(Canvas c) {
                c.drawBitmap(tb, null, new Rect(0, 0, getWidth(), getHeight()), p);
                p.setTypeface(tahoma);
                p.setTextSize(11 * sc);
                p.setColor(Color.rgb(0x10, 0x18, 0x40));
                for (int i = 0; i < Chrome.TB_ID.length; i++) {
                    String lab = Chrome.TB_LABEL[i];
                    if (lab.isEmpty()) continue;
                    int[] r = Chrome.TB_RECT[i];
                    float tw = p.measureText(lab);
                    // Labels are centred on their rect and set on a shared baseline 64 units down.
                    // Example with rect x 100, width 60 and sc 2: the centre is (100 + 30) * 2 =
                    // 260 px, less half the text width. Entries with an empty label are not drawn
                    // but are still hit-tested.
                    c.drawText(lab, (r[0] + r[2] / 2f) * sc - tw / 2f, 64 * sc, p);
                }
            }

            @Override public boolean onTouchEvent(MotionEvent e) {
                if (e.getAction() != MotionEvent.ACTION_UP) return true;
                // Dividing by sc turns touch pixels back into reference units so they compare
                // against TB_RECT directly; at sc 2 a tap at (260, 80) tests as (130, 40). The
                // first rect containing the point wins and the loop stops.
                float px = e.getX() / sc, py = e.getY() / sc;
                for (int i = 0; i < Chrome.TB_ID.length; i++) {
                    int[] r = Chrome.TB_RECT[i];
                    if (px >= r[0] && px < r[0] + r[2] && py >= r[1] && py < r[1] + r[3]) {
                        toolbarClick(Chrome.TB_ID[i]);
                        break;
                    }
                }
                return true;
            }
        }

        /**
         * Maps toolbar ids to actions: home, mail, contacts and people switch to tabs 0, 1, 2 and
         * 4, four other ids open "/?tab=" plus the id in a browser, and any other id does nothing.
         */
        private void toolbarClick(String id) {
            if ("home".equals(id))          goTab(0);
            else if ("mail".equals(id))        goTab(1);
            else if ("contacts".equals(id))    goTab(2);
            else if ("people".equals(id))      goTab(4);
            else if ("favorites".equals(id) || "money".equals(id)
                    || "shopping".equals(id) || "music".equals(id))
                openWeb("/?tab=" + id);
        }

        /**
         * Builds the shell as nested LinearLayouts: title, scrolling toolbar, a row holding the
         * 145-unit rail and the content column, then the status line. The view fields are assigned
         * here, and goTab(0) runs last because it writes into them.
         */
        private void showShell() {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.rgb(0xEF, 0xF3, 0xFF));

            root.addView(new TitleView(true, sc), new LinearLayout.LayoutParams(-1, Math.round(TITLE_H * sc)));

            HorizontalScrollView tbScroll = new HorizontalScrollView(this);
            tbScroll.setHorizontalScrollBarEnabled(false);
            tbScroll.setBackgroundColor(Color.rgb(214, 214, 230));
            tbScroll.addView(new ToolbarView());
            root.addView(tbScroll, new LinearLayout.LayoutParams(-1, Math.round(Chrome.TOOLBAR_H * sc)));

            // row 2: rail (145) + content column
            LinearLayout row2 = new LinearLayout(this);
            row2.setOrientation(LinearLayout.HORIZONTAL);
            row2.addView(buildRail(), new LinearLayout.LayoutParams(Math.round(Chrome.RAIL_W * sc), -1));

            LinearLayout port = new LinearLayout(this);
            port.setOrientation(LinearLayout.VERTICAL);

            // address bar: text field plus the command labels
            LinearLayout address = new LinearLayout(this);
            address.setOrientation(LinearLayout.HORIZONTAL);
            address.setGravity(Gravity.CENTER_VERTICAL);
            address.setBackgroundColor(Color.rgb(82, 77, 140));
            etAddr = new EditText(this);
            etAddr.setSingleLine(true);
            etAddr.setBackgroundColor(Color.WHITE);
            etAddr.setTextColor(Color.BLACK);
            etAddr.setTextSize(TypedValue.COMPLEX_UNIT_PX, 11 * sc);
            etAddr.setPadding(Math.round(3 * sc), 0, Math.round(3 * sc), 0);
            // Zero width with weight 1 lets the field take all the width left after the command
            // labels.
            LinearLayout.LayoutParams addrLp = new LinearLayout.LayoutParams(0, Math.round(18 * sc), 1);
            addrLp.leftMargin = Math.round(6 * sc);
            address.addView(etAddr, addrLp);
            HorizontalScrollView addrCmds = new HorizontalScrollView(this);
            addrCmds.setHorizontalScrollBarEnabled(false);
            LinearLayout addrCmdRow = new LinearLayout(this);
            for (int i = 0; i < ADDR_CMDS.length; i++) {
                TextView cmd = label(ADDR_CMDS[i], Color.WHITE, 11 * sc, false);
                cmd.setPadding(Math.round(8 * sc), Math.round(3 * sc), Math.round(8 * sc), Math.round(3 * sc));
                final int idx = i;
                cmd.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) { addrCmd(idx); }
                });
                addrCmdRow.addView(cmd);
            }
            addrCmds.addView(addrCmdRow);
            address.addView(addrCmds, new LinearLayout.LayoutParams(-2, -2));
            port.addView(address, new LinearLayout.LayoutParams(-1, Math.round(ADDR_H * sc)));

            tvTabTitle = label("", Color.rgb(0, 51, 153), 13 * sc, true);
            tvTabTitle.setPadding(Math.round(10 * sc), Math.round(8 * sc), Math.round(10 * sc), Math.round(4 * sc));
            port.addView(tvTabTitle);

            ScrollView contentScroll = new ScrollView(this);
            tvOutput = label("", Color.BLACK, 11 * sc, false);
            tvOutput.setPadding(Math.round(10 * sc), Math.round(4 * sc), Math.round(10 * sc), Math.round(4 * sc));
            contentScroll.addView(tvOutput);
            // Height 0 with weight 1 gives the scroller whatever the address bar, title and
            // compose bar leave, so long content scrolls instead of pushing the compose bar off
            // screen.
            port.addView(contentScroll, new LinearLayout.LayoutParams(-1, 0, 1));

            // compose bar: To / Subject on the first line, body and Send on the second
            LinearLayout compose = new LinearLayout(this);
            compose.setOrientation(LinearLayout.VERTICAL);
            compose.setPadding(Math.round(10 * sc), Math.round(4 * sc), Math.round(10 * sc), Math.round(4 * sc));
            LinearLayout topLine = new LinearLayout(this);
            topLine.setGravity(Gravity.CENTER_VERTICAL);
            etTo = smallEdit();
            etSubj = smallEdit();
            topLine.addView(label("To: ", Color.BLACK, 11 * sc, false));
            // To and Subject split the line equally, each with weight 1 after its label.
            topLine.addView(etTo, new LinearLayout.LayoutParams(0, Math.round(20 * sc), 1));
            topLine.addView(label("  Subject: ", Color.BLACK, 11 * sc, false));
            topLine.addView(etSubj, new LinearLayout.LayoutParams(0, Math.round(20 * sc), 1));
            compose.addView(topLine);
            LinearLayout bodyLine = new LinearLayout(this);
            bodyLine.setGravity(Gravity.CENTER_VERTICAL);
            etBody = smallEdit();
            LinearLayout.LayoutParams bodyLp = new LinearLayout.LayoutParams(0, Math.round(20 * sc), 1);
            bodyLp.topMargin = Math.round(4 * sc);
            bodyLine.addView(etBody, bodyLp);
            Button send = new Button(this);
            send.setText("Send");
            send.setAllCaps(false);
            send.setTextSize(TypedValue.COMPLEX_UNIT_PX, 11 * sc);
            send.setPadding(0, 0, 0, 0);
            send.setMinHeight(0);
            send.setMinimumHeight(0);
            send.setBackgroundColor(Color.rgb(0xD4, 0xD0, 0xC8));
            send.setTextColor(Color.BLACK);
            send.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { sendAction(); }
            });
            LinearLayout.LayoutParams sendLp = new LinearLayout.LayoutParams(Math.round(64 * sc), Math.round(22 * sc));
            sendLp.leftMargin = Math.round(6 * sc);
            bodyLine.addView(send, sendLp);
            compose.addView(bodyLine);
            port.addView(compose);

            row2.addView(port, new LinearLayout.LayoutParams(0, -1, 1));
            // The middle row takes all the height between the toolbar and the status line through
            // weight 1.
            root.addView(row2, new LinearLayout.LayoutParams(-1, 0, 1));

            // status line
            tvStatus = label("Done", Color.BLACK, 11 * sc, false);
            tvStatus.setBackgroundColor(Color.rgb(0xD4, 0xD0, 0xC8));
            tvStatus.setPadding(Math.round(6 * sc), Math.round(3 * sc), Math.round(6 * sc), Math.round(3 * sc));
            root.addView(tvStatus);

            setContentView(root);
            goTab(0);
        }

        /**
         * Shared flat style for the compose and search fields: single line, white background,
         * black text at 11 scaled px and 3 units of side padding.
         */
        private EditText smallEdit() {
            EditText e = new EditText(this);
            e.setSingleLine(true);
            e.setBackgroundColor(Color.WHITE);
            e.setTextColor(Color.BLACK);
            e.setTextSize(TypedValue.COMPLEX_UNIT_PX, 11 * sc);
            e.setPadding(Math.round(3 * sc), 0, Math.round(3 * sc), 0);
            return e;
        }

        /** Left rail: header art, shortcut items, web search and butterfly art. */
    private View buildRail() {
            // Builds the rail as a vertical list: header art, five shortcut items, a search box,
            // and a butterfly image held at the bottom by a weighted filler. Item clicks switch on
            // the index: 0 and 3 open tabs 0 and 4, 1 opens the calendar tab, 2 opens the money
            // page, and any later index opens the portal home.
            LinearLayout rail = new LinearLayout(this);
            rail.setOrientation(LinearLayout.VERTICAL);
            rail.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Chrome.RAIL_TOP, Chrome.RAIL_BOT}));

            ImageView railIcon = new ImageView(this);
            railIcon.setImageBitmap(bmp("msn_rail_top"));
            railIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            rail.addView(railIcon, new LinearLayout.LayoutParams(-1, Math.round(62 * sc)));

            for (int i = 0; i < RAIL_ITEMS.length; i++) {
                TextView item = label(RAIL_ITEMS[i], Color.WHITE, 12 * sc, true);
                item.setPadding(Math.round(10 * sc), Math.round(8 * sc), 0, Math.round(10 * sc));
                final int idx = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        switch (idx) {
                            case 0: goTab(0); break;
                            case 1: goTab(3); break;
                            case 2: openWeb("/?tab=money"); break;
                            case 3: goTab(4); break;
                            default: openWeb("/"); break;
                        }
                    }
                });
                rail.addView(item);
            }
            TextView searchLbl = label("Search the Web", Color.WHITE, 12 * sc, true);
            searchLbl.setPadding(Math.round(8 * sc), Math.round(4 * sc), 0, Math.round(2 * sc));
            rail.addView(searchLbl);
            LinearLayout searchRow = new LinearLayout(this);
            searchRow.setGravity(Gravity.CENTER_VERTICAL);
            searchRow.setPadding(Math.round(8 * sc), 0, Math.round(4 * sc), 0);
            final EditText q = smallEdit();
            searchRow.addView(q, new LinearLayout.LayoutParams(0, Math.round(20 * sc), 1));
            TextView go = label(" Go", Color.WHITE, 13 * sc, true);
            go.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The query is URL-encoded as UTF-8, so "red car" becomes "red+car". encode
                    // declares a checked exception, which is caught even though every Java runtime
                    // supports UTF-8.
                    try { openWeb("/?tab=search&q=" + URLEncoder.encode(q.getText().toString(), "UTF-8")); }
                    catch (Exception ignored) { }
                }
            });
            searchRow.addView(go);
            rail.addView(searchRow);

            View filler = new View(this); // pushes the butterfly to the bottom
            rail.addView(filler, new LinearLayout.LayoutParams(1, 0, 1));
            ImageView butterfly = new ImageView(this);
            butterfly.setImageBitmap(bmp("msn_rail_bfly"));
            rail.addView(butterfly, new LinearLayout.LayoutParams(-1, Math.round(95 * sc)));
            return rail;
        }

        // Address bar commands: Go / Stop / Print / Refresh / More Choices
        private void addrCmd(int which) {
            // Go opens the trimmed address text: a path starting with "/" goes to the portal, and
            // any other text is handed to the browser as is. Stop only sets the status line,
            // Refresh reruns goTab for the current tab, and More Choices opens the current tab's
            // path in the browser.
            switch (which) {
                case 0: openWeb(etAddr.getText().toString().trim()); break; // Go
                case 1: setOut("Stopped.", null); break; // Stop
                case 2: break; // Print does nothing
                case 3: goTab(curTab); break; // Refresh
                default: openWeb(TAB_URL[curTab]); break; // More Choices
            }
        }

        /**
         * Sends the compose bar as mail or, on the contacts tab, as an instant message that
         * carries no subject. Guests get a dialog and nothing is sent, and an empty To or body
         * returns without a message. The body field is cleared before the request starts, so it
         * stays empty even if the send fails, while To and Subject keep their text.
         */
        private void sendAction() {
            final boolean im = curTab == 2; // on the contacts tab Send posts an instant message
            if (!signedIn) {
                new AlertDialog.Builder(this).setTitle("MSN Explorer")
                        .setMessage("Guests cannot send messages. Sign Out and sign in with your member name.")
                        .setPositiveButton("OK", null).show();
                return;
            }
            final String to = etTo.getText().toString().trim();
            final String subj = etSubj.getText().toString().trim();
            final String body = etBody.getText().toString().trim();
            if (body.isEmpty() || to.isEmpty()) return;
            etBody.setText("");
            new Thread(new Runnable() {
                @Override public void run() {
                    try {
                        if (im) {
                            client.request("POST", "/api/im/send", "{\"to\":\"" + MsnClient.jsonEscape(to)
                                    + "\",\"body\":\"" + MsnClient.jsonEscape(body) + "\"}");
                        } else {
                            client.request("POST", "/api/mail/send", "{\"to\":\"" + MsnClient.jsonEscape(to)
                                    + "\",\"subject\":\"" + MsnClient.jsonEscape(subj)
                                    + "\",\"body\":\"" + MsnClient.jsonEscape(body) + "\"}");
                        }
                        // Success handling runs on the ui thread; only instant messages trigger a
                        // reload, which lets the new line appear in the chat history on the
                        // contacts tab.
                        ui.post(new Runnable() { @Override public void run() {
                            playWav(R.raw.dialog);
                            setOut("Message sent.", null);
                            if (im) loadTab(); // refresh to show the sent message
                        } });
                    } catch (Exception e) {
                        // setOut posts to the ui thread itself, so the worker can call it here;
                        // the page text is left unchanged.
                        setOut("Send failed: " + e.getMessage(), null);
                    }
                }
            }).start();
        }
}
