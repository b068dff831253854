/*
 * Shows a full-screen WebView whose address is stored under "url" in the "cfg" preferences, with a
 * top panel for editing it. It turns remote-control input into calls on optional window functions
 * of the page. onCreate, onNewIntent, applyUrlFromIntent and connect share that preference, so the
 * last accepted address is the one that loads next. Panel visibility routes input: while the panel
 * is hidden, Back acts as a page right click and D-pad, Enter, Menu and play/pause go to
 * window.tvKey. Touch and generic motion events feed window.tvDbg, the cursor dot and
 * window.tvMove before normal dispatch.
 */
package com.home.remoteview108;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {

    private static final String DEFAULT_URL = "https://www.board-host.example/"; // 默认地址
    private WebView web;
    private LinearLayout panel;
    EditText etUrl;
    private TextView cursor;     // 鼠标光标圆点
    /**
     * Set whenever an address is loaded and never cleared; with the panel open, Back only closes
     * the panel once this is true.
     */
    private boolean loaded = false;
    /**
     * Time of the last Back press that was taken as a right click; 0 means no press is pending.
     */
    private long lastBack = 0;   // 上次 Back 时间，用于双击判定

    @Override protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_main);

        web = findViewById(R.id.web);
        panel = findViewById(R.id.panel);
        etUrl = findViewById(R.id.etUrl);
        cursor = findViewById(R.id.tvcur);

        WebSettings ws = web.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        ws.setUseWideViewPort(false);
        ws.setLoadWithOverviewMode(false);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);   // 不使用缓存
        web.setBackgroundColor(Color.BLACK);
        web.setWebViewClient(new WebViewClient());
        web.setWebChromeClient(new WebChromeClient());
        // Runs before the saved address is read, so an http URL in the launch intent replaces it.
        applyUrlFromIntent(getIntent());   // 启动意图带 url 则优先使用
        // 记忆的局域网地址（192.168.x.x）重置为默认地址
        String su = prefs().getString("url", DEFAULT_URL);
        // Any address containing 192.168. becomes DEFAULT_URL and is saved, including a LAN URL
        // just taken from the intent.
        if (su.contains("192.168.")) { su = DEFAULT_URL; prefs().edit().putString("url", su).apply(); }
        etUrl.setText(su);
        findViewById(R.id.btnGo).setOnClickListener(v -> connect());
        findViewById(R.id.btnExit).setOnClickListener(v -> finish());
        // ⚙ 设置按钮：切换顶部面板显隐
        TextView gear = findViewById(R.id.gear);
        gear.setOnClickListener(v -> {
            boolean show = panel.getVisibility() != View.VISIBLE;
            panel.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) etUrl.requestFocus();
        });
        if (su.length() > 0) { web.loadUrl(su); loaded = true; panel.setVisibility(View.GONE); }
        else panel.setVisibility(View.VISIBLE);   // 无地址：显示地址输入
    }

    /** 意图带 http 开头的 url 则保存为当前地址 */
    private void applyUrlFromIntent(Intent in) {
        if (in == null) return;
        String u = in.getStringExtra("url");
        // The prefix is checked before trimming, so an extra with leading spaces is ignored.
        if (u == null || !u.startsWith("http")) return;
        u = u.trim();
        prefs().edit().putString("url", u).apply();
        if (etUrl != null) etUrl.setText(u);
    }

    @Override protected void onNewIntent(Intent in) {
        super.onNewIntent(in);
        setIntent(in);
        applyUrlFromIntent(in);
        // An intent without a usable url still reloads the last saved address.
        String u = prefs().getString("url", "");
        if (u.length() > 0 && web != null) { panel.setVisibility(View.GONE); web.loadUrl(u); loaded = true; }
    }

    private void connect() {
        String u = etUrl.getText().toString().trim();
        if (!u.startsWith("http://") && !u.startsWith("https://")) {
            Toast.makeText(this, "地址要以 http:// 开头", Toast.LENGTH_SHORT).show(); return;
        }
        prefs().edit().putString("url", u).apply();
        panel.setVisibility(View.GONE);
        web.loadUrl(u);
        loaded = true;
        hideBars();   // 进入网页后收起系统栏
    }

    // 预设链接
    public void onPreset(View b) {
        if (etUrl == null) return;
        // The preset comes from the button's index among its parent's children: 0, 1 and 2 fill in
        // fixed addresses and any later child clears the field, so reordering the layout changes
        // what each button inserts.
        ViewGroup p = (ViewGroup) b.getParent();
        int i = p.indexOfChild(b);
        if (i == 0) {
            etUrl.setText("https://ts.board-host.example/?t=YOUR_TOKEN");
        } else if (i == 1) {
            etUrl.setText("http://192.168.200.2:8090/?t=YOUR_TOKEN");
        } else if (i == 2) {
            etUrl.setText("https://www.board-host.example/");
        } else {
            etUrl.setText("");
        }
    }

    private SharedPreferences prefs() { return getSharedPreferences("cfg", MODE_PRIVATE); }

    /**
     * Sticky immersive mode hides the status and navigation bars; it is reapplied from connect,
     * onResume and each window focus gain.
     */
    private void hideBars() {
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override public void onWindowFocusChanged(boolean f) { super.onWindowFocusChanged(f); if (f) hideBars(); }

    @Override public void onBackPressed() {
        if (panel.getVisibility() == View.VISIBLE) {
            // With nothing loaded, Back takes the default path and can close the activity.
            if (loaded) { panel.setVisibility(View.GONE); return; } // 已加载网页时 Back 仅收面板
            super.onBackPressed(); return;
        }
        // 面板未显示时 Back：显示面板并让输入框获得焦点
        panel.setVisibility(View.VISIBLE); etUrl.requestFocus();
    }

    @Override protected void onResume() { super.onResume(); hideBars(); }

    @Override protected void onDestroy() {   // 随 Activity 销毁释放 WebView
        // Navigates to about:blank to leave the page before the WebView is destroyed.
        if (web != null) { web.loadUrl("about:blank"); web.destroy(); }
        super.onDestroy();
    }

    private void dbgEvent(MotionEvent e) { // 事件探针 → window.tvDbg 显屏
        // Sends the action, button state, action button and first pointer's tool type; the
        // window.tvDbg&& guard makes the call a no-op on pages without that function.
        if (web != null) web.evaluateJavascript("window.tvDbg&&window.tvDbg('a="+e.getActionMasked()+
            " bs="+e.getButtonState()+" ab="+e.getActionButton()+" tt="+e.getToolType(0)+"')",null);
    }

    private boolean rightDown;

    private void doRight() {
        if (web != null) web.evaluateJavascript("window.tvRight&&window.tvRight()",null); // 通知网页右键
        Toast.makeText(this, "右键", Toast.LENGTH_SHORT).show();
    }

    private void moveCursor(MotionEvent e){
        if(cursor==null) return;
        int a=e.getActionMasked();
        // A mouse shows and moves the dot on every action except HOVER_EXIT, presses included;
        // other tools move it only on HOVER_ENTER or HOVER_MOVE.
        if(e.getToolType(0)==MotionEvent.TOOL_TYPE_MOUSE){
            if(a==MotionEvent.ACTION_HOVER_EXIT){ cursor.setVisibility(View.GONE); return; }
        } else {
            if(a!=MotionEvent.ACTION_HOVER_MOVE&&a!=MotionEvent.ACTION_HOVER_ENTER){
                if(a==MotionEvent.ACTION_HOVER_EXIT) cursor.setVisibility(View.GONE);
                return;
            }
        }
        cursor.setVisibility(View.VISIBLE); cursor.setX(e.getX()); cursor.setY(e.getY());
        pushMove(e.getX(), e.getY());
    }

    // 注入网页坐标 0-10000
    private void pushMove(float ax, float ay) {
        // Scales by WebView size to the range 0–10000: in a 1920-pixel-wide view, x 960 becomes
        // 5000. A zero width or height, as before layout, skips the call.
        if (web!=null) { int w=web.getWidth(),h=web.getHeight();
            if(w!=0&&h!=0)web.evaluateJavascript("window.tvMove&&window.tvMove(" + (int)(ax*10000f/w)+","+(int)(ay*10000f/h)+")",null);}
    }

    private void tvKey(String a){
        // The argument is inserted unquoted into the script, so it must be a JavaScript literal
        // such as a key code.
        if(web!=null) web.evaluateJavascript("window.tvKey&&window.tvKey(" + a + ")",null);
    }

    /** dispatchKeyEvent：物理键处理 */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (code == KeyEvent.KEYCODE_BACK) {
            // Only key-down counts; Back key-up always takes the default path.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event);
            if (panel.getVisibility() != View.VISIBLE) {
                // 800ms 内再次按 Back 交给系统，否则作为网页右键
                long now = SystemClock.elapsedRealtime();
                // For presses 500 ms apart, the second goes to the system; presses 1000 ms apart
                // give two right clicks. Resetting to 0 makes a third quick press a right click
                // again.
                if (now - lastBack < 800) { lastBack = 0; return super.dispatchKeyEvent(event); }
                lastBack = now; doRight(); return true;
            }
        }
        // 面板隐藏（网页显示）时方向键、确认、菜单、播放键传给网页 window.tvKey
        if (panel.getVisibility() != View.VISIBLE && event.getAction() == KeyEvent.ACTION_DOWN) {
            // DPAD_UP through DPAD_CENTER covers the four directions and center; only key-down is
            // consumed, so key-up still reaches the views.
            if (code >= KeyEvent.KEYCODE_DPAD_UP && code <= KeyEvent.KEYCODE_DPAD_CENTER
                || code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_MENU || code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
	            tvKey(String.valueOf(code));
	            return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        dbgEvent(event);
        moveCursor(event);
        // The probe and the cursor see the event first; normal dispatch still delivers it and
        // returns its result.
        return super.dispatchTouchEvent(event);
    }

    /** 鼠标等通用事件：更新光标 */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event){
        dbgEvent(event);
        moveCursor(event);
        return super.dispatchGenericMotionEvent(event);
    }

    /**
     * Clears the address field through the held activity and does nothing if etUrl is null.
     */
    static class ClearListener implements View.OnClickListener
    {
    	final MainActivity activity;
    	public ClearListener(MainActivity a)
    	{
    		activity = a;
    	}
    	public void onClick(View v)
    	{
    		if (activity.etUrl == null) return;
    		// 清空
    		activity.etUrl.setText("");
    	}
    }

    /**
     * Fills in the same LAN address as preset index 1.
     */
    static class LanListener implements View.OnClickListener
    {
    	final MainActivity activity;
    	public LanListener(MainActivity a)
    	{
    		activity = a;
    	}
    	public void onClick(View v)
    	{
    		if (activity.etUrl == null) return;
    		// 局域网地址
    		activity.etUrl.setText("http://192.168.200.2:8090/?t=YOUR_TOKEN");
    	}
    }

    /**
     * Fills in the same address as DEFAULT_URL and preset index 2.
     */
    static class WanListener implements View.OnClickListener
    {
    	final MainActivity activity;
    	public WanListener(MainActivity a)
    	{
    		activity = a;
    	}
    	public void onClick(View v)
    	{
    		if (activity.etUrl == null) return;
    		// 公网地址
    		activity.etUrl.setText("https://www.board-host.example/");
    	}
    }
}
