/*
 * Robolectric tests that drive MainActivity through intents, view clicks, key presses and motion
 * events. They check the result through the shadow WebView's last loaded URL and last evaluated
 * JavaScript, the "cfg" shared preferences, toasts, and the visibility of the panel and cursor
 * dot. Every test first calls start, which fills ctl and a; the other helpers all read a.
 */
package com.home.remoteview108;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The address the activity is expected to load when no usable one is given, and the one that
     * replaces a saved LAN address.
     */
    static final String DEFAULT = "https://www.board-host.example/";
    ActivityController<MainActivity> ctl;
    MainActivity a;

    /**
     * setup() runs the activity through create, start and resume, so views and the first load
     * exist when it returns.
     */
    void start(Intent in) {
        ctl = Robolectric.buildActivity(MainActivity.class, in).setup();
        a = ctl.get();
    }

    void start() { start(new Intent(Intent.ACTION_MAIN)); }

    /**
     * The shadow records the last URL loaded and the last JavaScript evaluated, which is how these
     * tests observe what reached the page.
     */
    ShadowWebView web() { return shadowOf((WebView) a.findViewById(R.id.web)); }

    View panel() { return a.findViewById(R.id.panel); }

    void click(int id) { a.findViewById(id).performClick(); }

    /**
     * Sends a full down-then-up pair through the activity, so handling on either phase of the
     * press is exercised.
     */
    void key(int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * Advances the main looper clock by ms and runs due tasks; the back-key tests use it to space
     * presses in time.
     */
    static void wait(int ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }

    @Test public void startLoadsDefaultWithPanelHidden() {
        start();
        assertEquals(DEFAULT, web().getLastLoadedUrl());
        assertEquals(DEFAULT, a.etUrl.getText().toString());
        assertEquals(View.GONE, panel().getVisibility());
        WebSettings ws = ((WebView) a.findViewById(R.id.web)).getSettings();
        assertTrue(ws.getJavaScriptEnabled());
        assertTrue(ws.getDomStorageEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, ws.getCacheMode());
        // Only the two flags are masked out and compared, so other system UI bits do not affect
        // the check.
        int ui = a.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
            ui & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    }

    @Test public void savedLanAddressIsReset() {
        Context c = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the LAN address is stored before the activity starts
        // and reads it.
        c.getSharedPreferences("cfg", 0).edit().putString("url", "http://192.168.1.5/").commit();
        start();
        assertEquals(DEFAULT, web().getLastLoadedUrl());
        assertEquals(DEFAULT, c.getSharedPreferences("cfg", 0).getString("url", null));
    }

    @Test public void intentUrlIsLoadedAndSaved() {
        start(new Intent(Intent.ACTION_MAIN).putExtra("url", "https://example.org/"));
        assertEquals("https://example.org/", web().getLastLoadedUrl());
        assertEquals("https://example.org/", a.getSharedPreferences("cfg", 0).getString("url", null));
        // newIntent delivers a new address to the running activity; the ftp one that follows is
        // ignored and the previous URL stays loaded.
        ctl.newIntent(new Intent().putExtra("url", "http://127.0.0.1:8080/"));
        assertEquals("http://127.0.0.1:8080/", web().getLastLoadedUrl());
        ctl.newIntent(new Intent().putExtra("url", "ftp://127.0.0.1/"));
        assertEquals("http://127.0.0.1:8080/", web().getLastLoadedUrl());
    }

    @Test public void connectLoadsTypedAddress() {
        start();
        click(R.id.gear);
        // The padding spaces must be trimmed before the address is loaded and saved.
        a.etUrl.setText(" https://example.org/x ");
        click(R.id.btnGo);
        assertEquals("https://example.org/x", web().getLastLoadedUrl());
        assertEquals("https://example.org/x", a.getSharedPreferences("cfg", 0).getString("url", null));
        assertEquals(View.GONE, panel().getVisibility());
    }

    @Test public void connectRefusesNonHttp() {
        start();
        // An empty address and a non-http scheme both get the same toast and leave DEFAULT loaded.
        for (String u : new String[] {"", "ftp://127.0.0.1/"}) {
            a.etUrl.setText(u);
            click(R.id.btnGo);
            assertEquals("地址要以 http:// 开头", ShadowToast.getTextOfLatestToast());
            assertEquals(DEFAULT, web().getLastLoadedUrl());
        }
    }

    @Test public void gearTogglesPanel() {
        start();
        click(R.id.gear);
        assertEquals(View.VISIBLE, panel().getVisibility());
        assertTrue(a.etUrl.isFocused());
        click(R.id.gear);
        assertEquals(View.GONE, panel().getVisibility());
    }

    @Test public void presetsFillAddress() {
        start();
        // The panel's second child is taken to be the row of preset buttons; child i should fill
        // want[i], and the fourth preset clears the field.
        ViewGroup row = (ViewGroup) ((ViewGroup) panel()).getChildAt(1);
        String[] want = {"https://ts.board-host.example/?t=YOUR_TOKEN",
            "http://192.168.200.2:8090/?t=YOUR_TOKEN", DEFAULT, ""};
        for (int i = 0; i < 4; i++) {
            // Setting "x" first makes the clearing preset observable as a change to "".
            a.etUrl.setText("x");
            row.getChildAt(i).performClick();
            assertEquals(want[i], a.etUrl.getText().toString());
        }
    }

    @Test public void exitFinishes() {
        start();
        click(R.id.btnExit);
        assertTrue(a.isFinishing());
    }

    @Test public void bootStartsActivity() {
        Context c = RuntimeEnvironment.getApplication();
        // Idling the main looper lets the boot receiver run; the started intent must carry
        // FLAG_ACTIVITY_NEW_TASK because it is launched from outside an activity.
        c.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), in.getComponent().getClassName());
        assertTrue((in.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test public void destroyReleasesWebView() {
        start();
        // The shadow is held before destroy so its state can still be read afterwards: the view is
        // expected to be blanked and then destroyed.
        ShadowWebView w = web();
        ctl.destroy();
        assertEquals("about:blank", w.getLastLoadedUrl());
        assertTrue(w.wasDestroyCalled());
    }

    @Test public void pageGetsRemoteKeys() {
        start();
        // DPAD_UP (key code 19) is forwarded to the page as tvKey(19); the letter key is not
        // forwarded, so the last script stays the same.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("window.tvKey&&window.tvKey(19)", web().getLastEvaluatedJavascript());
        key(KeyEvent.KEYCODE_A);
        assertEquals("window.tvKey&&window.tvKey(19)", web().getLastEvaluatedJavascript());
    }

    @Test public void backRightClicksThenOpensPanel() {
        start();
        // Waiting first moves the clock well past startup before the first back press, which the
        // test expects to send a right click with a toast; a second press 300 ms later should open
        // the panel and focus the address field.
        wait(1000);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals("window.tvRight&&window.tvRight()", web().getLastEvaluatedJavascript());
        assertEquals("右键", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, panel().getVisibility());
        wait(300);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, panel().getVisibility());
        assertTrue(a.etUrl.isFocused());
    }

    @Test public void backClosesOpenPanel() {
        start();
        click(R.id.gear);
        // With the panel open, back only closes it and no script reaches the page; once reopened,
        // D-pad and letter keys go to the panel, so "z" lands in the address field.
        wait(1000);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, panel().getVisibility());
        assertNull(web().getLastEvaluatedJavascript());
        click(R.id.gear);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_Z);
        assertNull(web().getLastEvaluatedJavascript());
        assertTrue(a.etUrl.getText().toString().contains("z"));
    }

    /**
     * Builds a single-pointer event at (x, y) with the given tool type; the remaining obtain
     * arguments are zero times, meta and button state, unit precision, and zero device, edge
     * flags, source and flags.
     */
    MotionEvent ev(int action, int tool, float x, float y) {
        MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
        pp.toolType = tool;
        MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
        pc.x = x;
        pc.y = y;
        return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {pp},
            new MotionEvent.PointerCoords[] {pc}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Positions are compared with zero tolerance, so the dot must sit exactly at the pointer
     * coordinates.
     */
    void assertDot(int visibility, float x, float y) {
        View cursor = a.findViewById(R.id.tvcur);
        assertEquals(visibility, cursor.getVisibility());
        assertEquals(x, cursor.getX(), 0);
        assertEquals(y, cursor.getY(), 0);
    }

    @Test public void hoverMovesDotAndPagePointer() {
        start();
        WebView w = a.findViewById(R.id.web);
        // A 1000x500 web view makes the scaling visible: hover at (250, 100) becomes tvMove(2500,
        // 2000), each coordinate taken as a fraction of the view size times 10000.
        w.setRight(1000);
        w.setBottom(500);
        a.dispatchGenericMotionEvent(ev(MotionEvent.ACTION_HOVER_MOVE, MotionEvent.TOOL_TYPE_STYLUS, 250, 100));
        assertDot(View.VISIBLE, 250, 100);
        assertEquals("window.tvMove&&window.tvMove(2500,2000)", web().getLastEvaluatedJavascript());
        // Exit hides the dot but leaves it at the last hover position rather than at the exit
        // coordinates.
        a.dispatchGenericMotionEvent(ev(MotionEvent.ACTION_HOVER_EXIT, MotionEvent.TOOL_TYPE_STYLUS, 300, 50));
        assertDot(View.GONE, 250, 100);
    }

    @Test public void mouseShowsDotUntilExit() {
        start();
        a.dispatchGenericMotionEvent(ev(MotionEvent.ACTION_HOVER_MOVE, MotionEvent.TOOL_TYPE_MOUSE, 40, 60));
        assertDot(View.VISIBLE, 40, 60);
        a.dispatchGenericMotionEvent(ev(MotionEvent.ACTION_HOVER_EXIT, MotionEvent.TOOL_TYPE_MOUSE, 80, 90));
        assertDot(View.GONE, 40, 60);
    }

    @Test public void touchDownReachesProbeOnly() {
        start();
        // A finger touch should only reach the page's debug probe with this exact string, while
        // the dot stays hidden and unmoved at (0, 0).
        a.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_FINGER, 10, 20));
        assertEquals("window.tvDbg&&window.tvDbg('a=0 bs=0 ab=0 tt=1')", web().getLastEvaluatedJavascript());
        assertDot(View.GONE, 0, 0);
    }
}
