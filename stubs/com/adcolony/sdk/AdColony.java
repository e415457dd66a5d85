/*
 * Stand-in for the AdColony SDK entry point (ad service, not rebuilt): a(activity, options, app,
 * zone) configures it, a(zone, listener) requests an ad that fills on the main looper, and
 * a(rewardListener) sets the one reward listener.
 */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class AdColony {
    private static String appId;
    private static AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    public static boolean a(Activity activity, c_2 options, String appId, String zoneId) {
        AdColony.appId = appId;
        return true;
    }

    public static boolean a(String zoneId, final AdColonyInterstitialListener listener) {
        if (appId == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onRequestFilled(new AdColonyInterstitial(listener)));
        return true;
    }

    public static boolean a(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    static AdColonyRewardListener rewardListener() {
        return rewardListener;
    }
}
