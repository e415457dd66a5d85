/*
 * Stand-in for the AdColony SDK entry point (ad service, not rebuilt): a(activity, options, app,
 * zone) configures it, a(zone, listener) requests an ad that fills on the main looper, and
 * a(rewardListener) sets the one reward listener; a zone configured just before a reward listener
 * is set (as the reward adapter does) is a rewarded zone, and only its ads reward.
 */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class AdColony {
    private static String appId;
    private static AdColonyRewardListener rewardListener;
    private static String zoneId;
    private static final Set<String> rewardedZones = new HashSet<>();

    private AdColony() {
    }

    public static boolean a(Activity activity, c_2 options, String appId, String zoneId) {
        AdColony.appId = appId;
        AdColony.zoneId = zoneId;
        return true;
    }

    public static boolean a(String zoneId, final AdColonyInterstitialListener listener) {
        if (appId == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onRequestFilled(new AdColonyInterstitial(listener, rewardedZones.contains(zoneId))));
        return true;
    }

    public static boolean a(AdColonyRewardListener listener) {
        rewardListener = listener;
        if (listener != null) {
            rewardedZones.add(zoneId);
        }
        return true;
    }

    static AdColonyRewardListener rewardListener() {
        return rewardListener;
    }
}
