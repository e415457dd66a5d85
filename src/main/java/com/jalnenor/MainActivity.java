/*
 * Hosts the game-center H5 page in a full-screen WebView. onCreate passes the WebView and two
 * inner client classes into a JsBridge, enables JavaScript, DOM storage, app cache and database,
 * copies saved login cookies, and loads the configured https page. When the page finishes or
 * reaches 100% progress, the tab_index and from launch extras are written once into the page's
 * localStorage. A shared flag stops a second write. onResume and onPause time each visible period
 * and log its length. startThisActivity is the entry point that supplies those extras.
 */
package com.jalnenor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.game.plugin.CookieUtils;

import core.cloud.CloudManager;
import core.jsbridge.JsBridge;
import core.jsfactory.JsBridgeFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private WebView mWebView = null;
    /**
     * Start of the current visible period, reset in every onResume and read in onPause.
     */
    private long mStartTime = 0;
    private JsBridge jsBuilder = null;
    /**
     * Shared by both inner clients, so only the first of page-finished or 100% progress writes
     * localStorage. Never reset for this activity instance.
     */
    private boolean isSetLocalStorage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_web_vew);
        // Either extra may be absent. It is then null and ends up in localStorage as the text
        // null, because escapeJs passes null through and string concatenation prints it.
        String tabIndex = getIntent().getStringExtra("tab_index");
        String from = getIntent().getStringExtra("from");
        mWebView = (WebView) findViewById(R.id.game_web_view);
        JsBridgeFactory factory = JsBridgeFactory.getInstance();
        // The bridge gets the WebView and both clients here and is released in onDestroy.
        jsBuilder = factory.create(JsBridge.class);

        // 已创建的钩子通过链式调用添加至JsBridge内部
        jsBuilder
                .setWebView(mWebView)
                .setWebViewClient (new GameWebViewClient(tabIndex,from))
                .setWebChromeClient(new GameWebChromeClient(tabIndex,from))
                .setContext(this)
                .build();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize( 8 * 1024 * 1024 );
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        String cacheDirPath = this.getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setDatabaseEnabled(true);
        setCookies();
        String webUrl = CloudManager.getConfig(SylatecCloud.SYLATEC_GAMECENTER_H5_LINKS,"https://games.gamehost.example/index.html");
        if(!TextUtils.isEmpty(webUrl) && webUrl.startsWith("https://")){
            mWebView.loadUrl(webUrl);
        }else{
            mWebView.loadUrl("https://games.gamehost.example/index.html");
        }

    }

    /**
     * Reads the JSON saved under login_info in the <package>.v2.playerprefs preferences and
     * applies its cookies string to both cookie domains. No saved login or an empty cookies value
     * leaves the cookies untouched.
     */
    private void setCookies() {

        String localData = getSharedPreferences(getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE)
                .getString("login_info", "");
        if(!TextUtils.isEmpty(localData)) {
            try {
                JSONObject jsonObject = new JSONObject(localData);
                // getString throws JSONException when the cookies key is missing, so that case
                // only prints a stack trace.
                String cookies = jsonObject.getString("cookies");
                if(!TextUtils.isEmpty(cookies)) {
                    CookieUtils.setCookies(this, ".partnerhost.example", cookies);
                    CookieUtils.setCookies(this, ".gamehost.example", cookies);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Holds the launch extras for the page-finished callback. GameWebChromeClient does the same on
     * 100% progress.
     */
    private class GameWebViewClient extends WebViewClient {
        private String tabIndex;
        private String fromEntry;

        GameWebViewClient(String tab,String from) {
            tabIndex = tab;
            this.fromEntry = from;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setLocalStorage(view,tabIndex,fromEntry);
        }
    }

    private class GameWebChromeClient extends WebChromeClient {
        private String tabIndex;
        private String fromEntry;

        GameWebChromeClient(String tab,String from) {
            tabIndex = tab;
            this.fromEntry = from;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if( newProgress == 100 ){
                setLocalStorage(view,tabIndex,fromEntry);
            }
        }
    }

    /**
     * On API 19 and above both setItem calls run through evaluateJavascript with no result
     * callback. Below that, both snippets are joined into one javascript: URL, loaded, and the
     * page is reloaded.
     */
    private void setLocalStorage(WebView view, String tabIndex, String fromEntry) {
        if(!isSetLocalStorage){
            String safeTabIndex = escapeJs(tabIndex);
            String safeFromEntry = escapeJs(fromEntry);
            // For example, tab_index 2 and from push give
            // window.localStorage.setItem('tab_index','2');window.localStorage.setItem('from','push');
            String scriptLabel = "window.localStorage.setItem('tab_index','"+safeTabIndex+"');";
            String scriptFrom = "window.localStorage.setItem('from','"+ safeFromEntry+"');";
            String localStorage = scriptLabel + scriptFrom;
            String codeLabel = "javascript:(function(){ var localStorage = window.localStorage; localStorage.setItem('tab_index','" + safeTabIndex + "') })()";
            String codeFrom = "javascript:(function(){ var localStorage = window.localStorage; localStorage.setItem('from','" + safeFromEntry + "') })()";
            String code = codeLabel + ";" + codeFrom;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(localStorage,null);
            }else {
                view.loadUrl(code);
                view.reload();
            }
            // Set right after the script is dispatched, not after it runs, so later callbacks skip
            // the write either way.
            isSetLocalStorage = true;
        }
    }

    // 转义后可安全放入单引号 JavaScript 字符串
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again.
        // For example, a'b becomes a\'b. Line breaks become \n and \r so the literal stays on one
        // line.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStartTime = System.currentTimeMillis();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Milliseconds since the last onResume. For example, a resume at 10,000 and a pause at
        // 25,000 log 15,000.
        long duration = System.currentTimeMillis() - mStartTime;

        Bundle bundle = new Bundle();
        bundle.putString("name_s", "gamehost_game_center");
        bundle.putLong("duration_l",duration);
        StatisticLogger.logEvent(67240565, bundle);
    }

    /**
     * selected is stored as its decimal text. context must be an Activity: it is cast for the
     * slide-in animation after startActivity, so any other Context throws ClassCastException once
     * the activity has already been started.
     */
    public static void startThisActivity(Context context,int selected , String from) {
        Intent intent = new Intent(context , MainActivity.class);
        intent.putExtra("tab_index",String.valueOf(selected));
        intent.putExtra("from", from); //标识从哪里开启
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.slide_left_in,0);
    }

    /**
     * Returns true only when the SIM operator code contains the substring 4600 anywhere. A null
     * code returns false.
     */
    public static boolean isChina(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = telephonyManager.getSimOperator();
        //是中国
        if (code != null && code.contains("4600")){//中国地区
            return true;
        }else {//不是中国
            return false;
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Every close that goes through finish, including back, plays the slide-out animation.
        overridePendingTransition(0,R.anim.slide_left_out);
    }

    @Override
    protected void onDestroy() {
        jsBuilder.release();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied each time the window regains focus, hiding the status and navigation bars in
        // sticky immersive mode.
        if( hasFocus ) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 42 is handled, and only these three result codes show a toast.
        // Anything else is ignored.
        if (requestCode == 42){
            switch (resultCode){
                case RESULT_OK:
                    Toast.makeText(this, "Sharing Failed",Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_CANCELED:
                    Toast.makeText(this, "Sharing Canceled",Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_FIRST_USER:
                    Toast.makeText(this, "Sharing Successfully",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
