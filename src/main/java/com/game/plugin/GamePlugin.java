/*
 * Exposes a game's local player data, Facebook login and sharing, store links and device details
 * to a plugin host, which calls exec with an action name and a JSON argument. Most actions read or
 * write one private SharedPreferences file whose name comes from the package name, and reply
 * through the given callback with a string. The Facebook login result is saved under "login_info",
 * which autoLogin returns and logout later parses for cookies before posting a logout request on a
 * background thread. Screen metrics are captured once in the constructor and reported later by
 * getBaseInfo.
 */
package com.game.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import core.cloud.CloudManager;
import core.util.CountryCodeUtil;
import core.plugin.PluginConfig;

import com.chaos.library.AdActivityProvider;
import com.chaos.library.PluginCallback;
import com.chaos.library.PluginResult;
import com.game.plugin.facebook.FBLoginActivity;
import com.game.plugin.facebook.FBShareActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlugin extends AdActivityProvider {

    private static final String TAG = "GamePlugin";

    /**
     * Every stored value (coins, invite counters, login info, app id, arbitrary game keys) lives
     * in this one file, so keys written through setValueByKey can collide with the fixed keys used
     * by the other actions.
     */
    private final SharedPreferences mPreferences;

    public GamePlugin(Context context, PluginConfig config) {
        super(context, config);
        String prefsName = context.getPackageName() + ".v2.playerprefs";
        mPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Metrics are read only here, so a later rotation or display change is not reflected in
        // what getBaseInfo reports.
        getScreenInfo(context);
    }

    private int width;
    private int height;
    private int densityDpi;

    private void getScreenInfo(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        densityDpi = metrics.densityDpi;
    }

    @Override
    public String exec(String action, JSONObject object, PluginCallback callback) {
        Log.v(TAG, "exec JSONArray action=" + action + " object=" + object);
        if ("getCoins".equals(action)) {
            getCoins(callback);
        } else if ("saveNewCoins".equals(action)) {
            saveNewCoins(object);
        } else if ("getTotalInviteCount".equals(action)) {
            getTotalInviteCount(callback);
        } else if ("getThisTimeInviteCount".equals(action)) {
            getThisTimeInviteCount(callback);
        } else if ("invitedFirstInstall".equals(action)) {
            invitedFirstInstall(callback);
        } else if ("updateInviteCount".equals(action)) {
            updateInviteCount();
        } else if ("loginByFacebook".equals(action)) {
            loginByFacebook(callback);
        } else if("autoLogin".equals(action)){
            autoLogin(callback);
        } else if ("shareByFacebook".equals(action)) {
            try {
                String deepLink = object.getString("deep_link");
                shareByFacebook(deepLink, callback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("logout".equals(action)) {
            logout();
        } else if ("toGooglePlay".equals(action)) {
            try {
                String url = object.getString("url");
                toGooglePlay(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("toOfficialWebsite".equals(action)) {
            try {
                String url = object.getString("url");
                toOfficialWebsite(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("getValueByKey".equals(action)) {
            try {
                String key = object.getString("game_center_key");
                getValueByKey(key, callback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("getUserScore".equals(action)) {
            getUserScore(callback);
        } else if ("getBaseInfo".equals(action)) {
            getBaseInfo(callback);
        } else if ("setValueByKey".equals(action)) {
            try {
                String key = object.getString("game_center_key");
                String value = object.getString("game_center_value");
                setValueByKey(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if ("setLotteryLeftTimes".equals(action)) {
            try {
                int times = object.getInt("game_center_value");
                setLotteryLeftTimes(times);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The official-site link follows the same path as the store link: it tries the Play Store app
     * first and then the fallbacks in toGooglePlay.
     */
    private void toOfficialWebsite(String url) {
        toGooglePlay(url);
    }

    /**
     * Replies "1" if the first-install invite flag is set and "0" otherwise, including when the
     * flag was never written.
     */
    private void invitedFirstInstall(PluginCallback callback) {
        boolean invited = mPreferences.getBoolean("invited_first_install", false);
        PluginResult result = new PluginResult(PluginResult.Status.OK, invited ? "1" : "0");
        result.setKeepCallback(true);
        callback.sendResult(result);
    }

    private void clearInvitedFirstInstall() {
        mPreferences.edit().remove("invited_first_install").apply();
    }

    private void getThisTimeInviteCount(PluginCallback callback) {
        int number = mPreferences.getInt("this_time_invite_number", 0);
        PluginResult result = new PluginResult(PluginResult.Status.OK, number + "");
        result.setKeepCallback(true);
        callback.sendResult(result);
    }

    /**
     * Ends an invite round. It resets the per-round count to 0, copies the current total into
     * "last_total_invite_number" as a snapshot, and clears the first-install flag. These are
     * separate apply() calls, each of which writes its own edit.
     */
    private void updateInviteCount() {
        mPreferences.edit().putInt("this_time_invite_number", 0).apply();
        mPreferences.edit().putInt("last_total_invite_number", mPreferences.getInt("total_invite_number", 0)).apply();
        clearInvitedFirstInstall();
    }

    private void getTotalInviteCount(PluginCallback callback) {
        int number = mPreferences.getInt("total_invite_number", 0);
        PluginResult result = new PluginResult(PluginResult.Status.OK, number + "");
        result.setKeepCallback(true);
        callback.sendResult(result);
    }

    /**
     * A negative stored balance is reported as 0, but the stored value itself is left unchanged.
     */
    private void getCoins(PluginCallback callback) {
        int coins = mPreferences.getInt(getCoinKey(), 0);
        if (coins < 0) {
            coins = 0;
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK, coins + "");
        result.setKeepCallback(true);
        callback.sendResult(result);
    }

    /**
     * Adds "newCoins" to the stored balance after clamping a negative balance to 0. For example, a
     * stored -5 plus newCoins 10 saves 10. newCoins may be negative, which lowers the balance, and
     * the int sum wraps on overflow.
     */
    private void saveNewCoins(JSONObject object) {
        try {
            int newCoins = object.getInt("newCoins");
            int currentCoins = mPreferences.getInt(getCoinKey(), 0);
            if (currentCoins < 0) {
                currentCoins = 0;
            }
            currentCoins += newCoins;
            mPreferences.edit().putInt(getCoinKey(), currentCoins).apply();
        } catch (JSONException e) {
            Log.e(TAG, "保存金币异常：" + e.getMessage());
        }
    }

    /**
     * The coin balance key is itself configurable: it is read from "PlayerPrefsKeyOfCoin" and
     * falls back to "Gold", so changing that entry points getCoins and saveNewCoins at a different
     * stored value.
     */
    private String getCoinKey() {
        return mPreferences.getString("PlayerPrefsKeyOfCoin", "Gold");
    }


    /**
     * An empty or null key, and a key with no stored string, both reply with "". Reading a key
     * that holds a non-string value would fail inside getString.
     */
    private void getValueByKey(String key, PluginCallback callback) {
        String value = "";
        if (!TextUtils.isEmpty(key)) {
            value = mPreferences.getString(key, "");
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK, value + "");
        result.setKeepCallback(true);
        callback.sendResult(result);
    }

    /**
     * The success payload is stored verbatim as "login_info". logout later parses it as JSON with
     * a "cookies" field, and autoLogin returns it as is. Unlike the plain reads, none of these
     * results sets the keep-callback flag.
     */
    private void loginByFacebook(final PluginCallback callback) {
        FBLoginActivity.start(CloudManager.getClientId(), getContext(), new FBLoginActivity.LoginListener() {
            @Override
            public void onSuccess(String cookies) {
                toastOnMainThread("Login Succeed");
                mPreferences.edit().putString("login_info", cookies).apply();
                PluginResult result = new PluginResult(PluginResult.Status.OK, cookies);
                callback.sendResult(result);
            }

            @Override
            public void onCancel() {
                toastOnMainThread("Login Canceled");
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                callback.sendResult(result);
            }

            @Override
            public void onError(String error) {
                toastOnMainThread( "Login Error");
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, error);
                callback.sendResult(result);
            }
        });
    }

    /**
     * Posts the toast to the main looper, so the login listener can show it whichever thread calls
     * back.
     */
    private void toastOnMainThread(final String str) {
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Replies OK even when nobody is logged in; the payload is then "".
     */
    private void autoLogin(PluginCallback callback) {
        String loginInfo = mPreferences.getString("login_info", "");
        PluginResult result = new PluginResult(PluginResult.Status.OK, loginInfo);
        callback.sendResult(result);
    }

    /**
     * LogoutHelper runs first on the calling thread, and the network call then runs on a new
     * thread. The stored login is removed after a completed request and also after an IOException,
     * so local logout happens even when the server is unreachable.
     */
    private void logout() {
        LogoutHelper.logout(getContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://account.gamehub.example" + "/v2/user/logout";
                // "-1" is sent as the app id when none has been stored.
                String appId = mPreferences.getString("appid", "-1");

                String cookies = "";
                String loginInfo = mPreferences.getString("login_info", "");
                // With no stored login, the "" default fails JSON parsing, and the request goes
                // out with an empty cookie header.
                if (loginInfo != null) {
                    try {
                        JSONObject obj = new JSONObject(loginInfo);
                        cookies = obj.getString("cookies");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                HttpURLConnection conn = null;
                try {
                    URL realUrl = new URL(url);
                    conn = (HttpURLConnection) realUrl.openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");     // 提交模式
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("cookie", cookies);
                    conn.connect();
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    // The body is a single form field, URL-encoded as UTF-8 to match the declared
                    // content type.
                    dos.writeBytes("app_id=" + URLEncoder.encode(appId, "UTF-8"));
                    dos.flush();
                    dos.close();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    // The response body is only logged line by line; its content does not change
                    // what happens next.
                    while ((line = br.readLine()) != null) {
                        Log.i(TAG, "logout: " + line);
                    }
                    br.close();
                    conn.disconnect();
                    mPreferences.edit().remove("login_info").apply();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (conn != null) {
                        conn.disconnect();
                    }
                    mPreferences.edit().remove("login_info").apply();
                }
            }
        }).start();
    }

    private void shareByFacebook(String url, final PluginCallback callback) {
        FBShareActivity.start(getContext(), url, new FBShareActivity.ShareListener() {
            @Override
            public void onSuccess() {
                // These toasts are shown directly on whatever thread invokes the share listener,
                // unlike the login path.
                Toast.makeText(getContext(), "Sharing Successfully", Toast.LENGTH_SHORT).show();
                callback.sendResult(new PluginResult(PluginResult.Status.OK));
            }

            @Override
            public void onCancel() {
                Toast.makeText(getContext(), "Sharing Canceled", Toast.LENGTH_SHORT).show();
                callback.sendResult(new PluginResult(PluginResult.Status.NO_RESULT));
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(getContext(), "Sharing Failed", Toast.LENGTH_SHORT).show();
                callback.sendResult(new PluginResult(PluginResult.Status.ERROR, errorMsg));
            }
        });
    }

    private void toGooglePlay(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } else {
                if (STORE_SCHEME_TO_URL_MAP.containsKey(intent.getScheme())) {
                    String opensWeb = String.format(STORE_SCHEME_TO_URL_MAP.get(intent.getScheme()), intent.getData().getQuery());
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(opensWeb));
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    } else {
                        Toast.makeText(getContext(), "You don't have an app market installed, not even a browser!", Toast.LENGTH_SHORT).show();
                    }
                } else if (intent.getScheme().startsWith("http") || intent.getScheme().startsWith("https")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "Opening Google play failed!", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception exception) {
            Toast.makeText(getContext(), "You don't have an app market installed, not even a browser!", Toast.LENGTH_SHORT).show();
        }
    }

    private void getUserScore(PluginCallback callback) {
        int score = mPreferences.getInt("ranking_score", -1);
        PluginResult result = new PluginResult(PluginResult.Status.OK, score + "");
        result.setKeepCallback(true);
        callback.sendResult(result);
    }

    /**
     * Builds language_country in lower case, so en-US becomes "en_us". A locale with no country
     * gives a trailing underscore, as in "en_".
     */
    private String getLocale() {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            return "";
        }
        String lang = String.format("%s_%s", locale.getLanguage(), locale.getCountry());
        try {
            return lang.toLowerCase(Locale.ENGLISH);
        } catch (NoSuchFieldError e) {
            return "";
        }
    }

    // Web fallbacks for store URI schemes when no store app can handle them
    private static final Map<String, String> STORE_SCHEME_TO_URL_MAP;

    static {
        Map<String, String> aMap = new HashMap<>();
        aMap.put("market", "https://play.google.com/store/apps/details?%s");

        STORE_SCHEME_TO_URL_MAP = Collections.unmodifiableMap(aMap);
    }

    /**
     * Collects device, install and app details into one JSON string. requestId is a new random
     * UUID on each call. If a put throws, the fields added so far are still sent with status OK.
     */
    private void getBaseInfo(PluginCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("idfa", "");
            data.put("aaid", "");
            data.put("osType", "1");
            data.put("channelId", CloudManager.getChannelId());
            data.put("versionCode", CloudManager.getVersionCode());
            data.put("versionName", CloudManager.getVersionName());
            data.put("sdk", "");
            data.put("packageName", getContext().getPackageName());
            data.put("installSource", CloudManager.getInstallSource());
            data.put("installTime", CloudManager.getInstallTime());
            data.put("updateTime", CloudManager.getUpdateTime());
            data.put("productTag", "");
            data.put("model", Build.MODEL);
            data.put("manufacturer", Build.MANUFACTURER);
            data.put("screenWidth", width);
            data.put("screenHeight", height);
            data.put("screenDpi", densityDpi);
            data.put("os", Build.VERSION.RELEASE);
            data.put("net", "");
            data.put("carrier", "");
            data.put("ccode", CountryCodeUtil.getCountryCode(getContext()));
            data.put("locale", getLocale());
            data.put("isLimitadTracking", "0");
            data.put("COPPA", "0");
            data.put("requestId", UUID.randomUUID());
            data.put("adsdkversion", "");
            data.put("fakeIp", "");
            data.put("fakeEip", "");
            data.put("ad_test", "0");
            data.put("testposid", "");
            data.put("clientId", CloudManager.getClientId());
            // "appid" is the same entry that logout sends, and it is empty here when unset rather
            // than "-1".
            data.put("appid", mPreferences.getString("appid", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK, data.toString()+"");
        result.setKeepCallback(true);
        callback.sendResult(result);
    }

    /**
     * Uses commit(), so the write finishes before the method returns. This matters for
     * setLastLotteryTime, which stores through it right after the count is written.
     */
    private void setValueByKey(String key, String value){
        mPreferences.edit().putString(key, value).commit();
    }

    /**
     * Stores the remaining lottery count and then stamps the current time, so the two entries
     * always change together.
     */
    private void setLotteryLeftTimes(int times){
        mPreferences.edit().putInt("cloud_lottery_left_times", times).commit();
        setLastLotteryTime();
    }

    private void setLastLotteryTime() {
        Date date = Calendar.getInstance().getTime();
        // The timestamp uses the device's default time zone and locale, and is stored as a string
        // rather than epoch millis.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        setValueByKey("last_lottery_time", df.format(date));
    }



    @Override
    protected void destroy() {
        super.destroy();
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }
}
