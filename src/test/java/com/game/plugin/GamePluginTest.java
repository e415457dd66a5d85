/*
 * Robolectric tests that drive GamePlugin's actions, mostly through the exec helper. exec collects
 * each action's callback results and reduces the first one to "STATUS message", or to null when
 * the action sends nothing. The tests seed and check the player prefs file, check toasts and
 * started activities through shadows, and fire the Facebook activities' static listeners by hand.
 * One test goes through the real game center page and its JavaScript bridge. The logout test runs
 * a local account server and waits on the main looper for the plugin's request.
 */
package com.game.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.chaos.library.PluginResult;
import com.game.plugin.facebook.FBLoginActivity;
import com.game.plugin.facebook.FBShareActivity;
import com.jalnenor.MainActivity;
import com.jalnenor.MainLooper;

import core.cloud.CloudManager;
import core.jsbridge.JsBridge;
import core.module.ModuleLoader;
import server.gamecenter.AccountServer;
import server.gamecenter.GameCenterServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The plug-in's actions, as the page calls them through the bridge the game center builds. */
@RunWith(RobolectricTestRunner.class)
public class GamePluginTest {
    private Application app;
    private SharedPreferences prefs;
    private GamePlugin plugin;
    private final List<PluginResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same prefs file the plugin's coin and invite actions read and write; mode 0 makes it
        // private.
        prefs = app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", 0);
        // The plugin's configuration comes from the module loader under the name GamePlugin.
        plugin = new GamePlugin(app, ModuleLoader.getPlugin("GamePlugin"));
    }

    @After
    public void tearDown() {
        // CloudManager is used through static calls; resetting it stops cloud values from one test
        // from reaching the next.
        CloudManager.reset();
    }

    private String exec(String action, String args) throws Exception {
        results.clear();
        // results::add also collects results that listeners send after exec returns, so tests read
        // later entries straight from results.
        plugin.exec(action, new JSONObject(args), results::add);
        // An action answers at most once while exec runs; any further answers are checked through
        // results directly.
        assertTrue(results.size() <= 1);
        // For example, status OK with message 42 gives "OK 42", and an action that sends nothing
        // gives null.
        return results.isEmpty() ? null : results.get(0).getStatus() + " " + results.get(0).getMessage();
    }

    @Test
    public void pageCallsThePluginThroughTheBridge() {
        prefs.edit().putInt("Gold", 42).commit();
        Intent intent = new Intent(app, MainActivity.class).putExtra("tab_index", "0");
        // setup() runs the activity through create, start and resume, so the page and its bridge
        // exist.
        MainActivity center = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WebView page = center.findViewById(com.sylatec.library.R.id.game_web_view);

        // GameBridge is the name the page sees; exec takes the plugin name, the action, the JSON
        // args and a callback id.
        JsBridge.Interface bridge = (JsBridge.Interface) shadowOf(page).getJavascriptInterface("GameBridge");
        bridge.exec("GamePlugin", "getCoins", "{}", "cb1");
        // The answer is posted to the main looper, and idling the looper runs the JavaScript
        // evaluation.
        shadowOf(Looper.getMainLooper()).idle();
        // The callback id, status and message reach window.onBridgeResult; 42 is the seeded Gold
        // balance.
        assertEquals("window.onBridgeResult && window.onBridgeResult(\"cb1\", \"OK\", \"42\", true);",
                shadowOf(page).getLastEvaluatedJavascript());
        // Empty args still work. getBaseInfo answers with JSON, which is escaped once more inside
        // the JavaScript string.
        bridge.exec("GamePlugin", "getBaseInfo", "", "cb2");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\\\"packageName\\\":\\\"com.sylatec.library\\\""));
    }

    @Test
    public void coinsAreFlooredAtZeroAndKeptUnderTheGamesCoinKey() throws Exception {
        // A negative stored balance is reported as 0.
        prefs.edit().putInt("Gold", -5).commit();
        assertEquals("OK 0", exec("getCoins", "{}"));
        // saveNewCoins writes the balance and sends no result.
        assertNull(exec("saveNewCoins", "{\"newCoins\":10}"));
        assertEquals(10, prefs.getInt("Gold", 0));
        // Without newCoins, the stored balance is left alone.
        assertNull(exec("saveNewCoins", "{}"));
        assertEquals(10, prefs.getInt("Gold", 0));

        // Points the coin key at Gems. Later coin reads and writes use that key, so Gold is no
        // longer touched.
        exec("setValueByKey", "{\"game_center_key\":\"PlayerPrefsKeyOfCoin\",\"game_center_value\":\"Gems\"}");
        exec("saveNewCoins", "{\"newCoins\":3}");
        assertEquals(3, prefs.getInt("Gems", 0));
        assertEquals("OK 3", exec("getCoins", "{}"));
        assertEquals("OK Gems", exec("getValueByKey", "{\"game_center_key\":\"PlayerPrefsKeyOfCoin\"}"));
        // An empty key gives OK with an empty message; a missing key, or an unknown action, gives
        // no result at all.
        assertEquals("OK ", exec("getValueByKey", "{\"game_center_key\":\"\"}"));
        assertNull(exec("getValueByKey", "{}"));
        assertNull(exec("noSuchAction", "{}"));
    }

    @Test
    public void inviteCountsAreTakenOnce() throws Exception {
        prefs.edit().putInt("total_invite_number", 3).putInt("this_time_invite_number", 2)
                .putBoolean("invited_first_install", true).commit();
        assertEquals("OK 3", exec("getTotalInviteCount", "{}"));
        assertEquals("OK 2", exec("getThisTimeInviteCount", "{}"));
        // invitedFirstInstall reports the flag as 1 or 0 and keeps the callback open.
        assertEquals("OK 1", exec("invitedFirstInstall", "{}"));
        assertTrue(results.get(0).getKeepCallback());

        // Stores the total as last_total_invite_number, zeroes this time's count and clears the
        // first-install flag.
        exec("updateInviteCount", "{}");
        assertEquals("OK 0", exec("getThisTimeInviteCount", "{}"));
        assertEquals(3, prefs.getInt("last_total_invite_number", 0));
        assertEquals("OK 0", exec("invitedFirstInstall", "{}"));
    }

    @Test
    public void lotteryTimesStoreTheTimeOfTheDraw() throws Exception {
        // A number stores the left times together with the draw time, in yyyy-MM-dd HH:mm:ss form.
        exec("setLotteryLeftTimes", "{\"game_center_value\":3}");
        assertEquals(3, prefs.getInt("cloud_lottery_left_times", 0));
        assertTrue(prefs.getString("last_lottery_time", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        prefs.edit().clear().commit();
        // A value that is not a number stores nothing, not even the time.
        exec("setLotteryLeftTimes", "{\"game_center_value\":\"many\"}");
        assertEquals(0, prefs.getAll().size());
    }

    @Test
    public void facebookLoginResultsReachThePage() throws Exception {
        // Starts FBLoginActivity with the cloud client id; the results come later through its
        // static listener.
        exec("loginByFacebook", "{}");
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(FBLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(CloudManager.getClientId(), login.getStringExtra("client_id"));

        // Each listener call sends one result: onError gives ERROR with the message, onCancel
        // gives NO_RESULT, and onSuccess gives OK with the login JSON.
        FBLoginActivity.listener.onError("网络错误");
        assertEquals("ERROR 网络错误", results.get(0).getStatus() + " " + results.get(0).getMessage());
        FBLoginActivity.listener.onCancel();
        assertEquals(PluginResult.Status.NO_RESULT, results.get(1).getStatus());
        FBLoginActivity.listener.onSuccess("{\"user_id\":1,\"cookies\":\"sid=s1\"}");
        assertEquals("OK {\"user_id\":1,\"cookies\":\"sid=s1\"}", results.get(2).getStatus() + " " + results.get(2).getMessage());
        // The success toast is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Login Succeed", ShadowToast.getTextOfLatestToast());
        // autoLogin answers with the login info that was saved on success.
        assertEquals("OK {\"user_id\":1,\"cookies\":\"sid=s1\"}", exec("autoLogin", "{}"));

        // The deep link reaches FBShareActivity through its static shareLink.
        exec("shareByFacebook", "{\"deep_link\":\"https://game-center.example/invite?from=me\"}");
        assertEquals(FBShareActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://game-center.example/invite?from=me", FBShareActivity.shareLink);
        // exec cleared results, so the share outcomes start at index 0: success gives OK, and an
        // error gives ERROR with the message.
        FBShareActivity.listener.onSuccess();
        FBShareActivity.listener.onError("no network");
        assertEquals(PluginResult.Status.OK, results.get(0).getStatus());
        assertEquals("ERROR no network", results.get(1).getStatus() + " " + results.get(1).getMessage());
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndHere() throws Exception {
        // A local account server answers the logout request; stopping it in finally frees it even
        // when an assertion fails.
        AccountServer server = AccountServer.start();
        try {
            prefs.edit().putString("appid", "7").putString("login_info", "{\"cookies\":\"sid=s1; Path=/;uid=1\"}").commit();
            // Logout must remove this session cookie.
            CookieUtils.setCookies(app, ".studio.example", "sid=s1");
            exec("logout", "{}");
            assertNull(CookieManager.getInstance().getCookie(".studio.example"));
            // The test waits until login_info is gone, and by then the server has recorded the
            // logout request.
            MainLooper.idleUntil(() -> !prefs.contains("login_info"));
            GameCenterServer.Request request = server.requests().get(0);
            assertEquals("/v2/user/logout", request.path);
            // The request carries the saved login cookies unchanged and the stored appid as
            // app_id.
            assertEquals("sid=s1; Path=/;uid=1", request.cookie);
            assertEquals("app_id=7", request.body);
        } finally {
            server.stop();
        }
    }

    /**
     * Registers a fake activity in package pkg that handles VIEW intents for the given scheme, so
     * intent resolution finds it.
     */
    private void browserFor(String scheme, String pkg) {
        ComponentName browser = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void storeLinksOpenTheStoreElseTheWebElseSayWhy() throws Exception {
        // With no handler at all, a market link gives the toast saying that neither a store nor a
        // browser exists.
        exec("toGooglePlay", "{\"url\":\"market://details?id=com.some.game\"}");
        assertEquals("You don't have an app market installed, not even a browser!", ShadowToast.getTextOfLatestToast());
        // A link that no browser handles gives the Google Play failure toast, even when it comes
        // from toOfficialWebsite.
        exec("toOfficialWebsite", "{\"url\":\"ftp://files.example/game\"}");
        assertEquals("Opening Google play failed!", ShadowToast.getTextOfLatestToast());

        // With an https browser present, a market link falls back to its Play Store web address
        // with the same query.
        browserFor("https", "com.browser");
        exec("toGooglePlay", "{\"url\":\"market://details?id=com.some.game\"}");
        assertEquals("https://play.google.com/store/apps/details?id=com.some.game",
                shadowOf(app).getNextStartedActivity().getDataString());
        exec("toOfficialWebsite", "{\"url\":\"http://www.game.example/\"}");
        assertEquals("http://www.game.example/", shadowOf(app).getNextStartedActivity().getDataString());

        // Once the store package handles market links, the original link goes to it directly.
        browserFor("market", "com.android.vending");
        exec("toGooglePlay", "{\"url\":\"market://details?id=com.some.game\"}");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=com.some.game", store.getDataString());
    }
}
