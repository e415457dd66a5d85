/* Stand-in for the StartApp SDK entry point (ad service, not rebuilt): nothing to start. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {
    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAds) {
    }

    public static void setUserConsent(Context context, String type, long timestamp, boolean enabled) {
    }
}
