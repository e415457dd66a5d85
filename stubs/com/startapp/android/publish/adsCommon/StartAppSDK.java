/* Stand-in for the StartApp SDK entry point (ad service, not rebuilt): keeps the app id and the consent handed in. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {
    private static String appId;
    private static boolean consent;

    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAds) {
        StartAppSDK.appId = appId;
    }

    public static void setUserConsent(Context context, String type, long timestamp, boolean enabled) {
        consent = enabled;
    }

    public static String getAppId() {
        return appId;
    }
}
