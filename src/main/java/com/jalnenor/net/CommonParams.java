/*
 * Builds a new JSON object of device and app fields on every toJson call. It reads app and install
 * details from CloudManager, the device model and OS release from Build, the screen from the
 * context's display metrics, and the country code and default locale. Nothing is cached, so each
 * call reflects values at that moment.
 */
package com.jalnenor.net;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import core.cloud.CloudManager;
import core.util.CountryCodeUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device and app fields every game-center request carries, as the plug-in's base info
 * reports them.
 */
public class CommonParams {
    private final Context mContext;

    public CommonParams(Context context) {
        this.mContext = context;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        Locale locale = Locale.getDefault();
        try {
            // A fixed value, sent as a string rather than a number.
            json.put("osType", "1");
            json.put("channelId", CloudManager.getChannelId());
            json.put("versionCode", CloudManager.getVersionCode());
            json.put("versionName", CloudManager.getVersionName());
            json.put("packageName", mContext.getPackageName());
            json.put("installSource", CloudManager.getInstallSource());
            json.put("installTime", CloudManager.getInstallTime());
            json.put("updateTime", CloudManager.getUpdateTime());
            json.put("model", Build.MODEL);
            json.put("manufacturer", Build.MANUFACTURER);
            // These pixel sizes follow the current orientation, so width and height swap when the
            // device is rotated.
            json.put("screenWidth", metrics.widthPixels);
            json.put("screenHeight", metrics.heightPixels);
            json.put("screenDpi", metrics.densityDpi);
            json.put("os", Build.VERSION.RELEASE);
            json.put("ccode", CountryCodeUtil.getCountryCode(mContext));
            // Language and country are joined and lower-cased: en/US gives "en_us", and a locale
            // with no country gives "en_".
            json.put("locale", (locale.getLanguage() + "_" + locale.getCountry()).toLowerCase(Locale.ENGLISH));
        } catch (JSONException e) {
            // If a put fails, the keys added before it stay, and the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return json;
    }
}
