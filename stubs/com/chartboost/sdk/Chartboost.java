/*
 * Stand-in for the Chartboost SDK (not served by any registry): caching a location answers the
 * delegate on the main looper (or with the CBImpressionError set for "chartboost"); a show plays
 * display, the reward for a video, and dismiss.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import standin.AdNetworks;

public class Chartboost {
    public enum CBPIDataUseConsent {
        YES_BEHAVIORAL, NO_BEHAVIORAL
    }

    private static ChartboostDelegate delegate = new ChartboostDelegate() {
    };

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        AdNetworks.called("chartboost", "start", appId + "/" + appSignature);
    }

    public static void setActivityCallbacks(boolean enabled) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent consent) {
        AdNetworks.called("chartboost", "consent", consent.name());
    }

    /**
     * Ignored in this stub, unlike Chartboost, where it sets how much the SDK logs.
     */
    public static void setLoggingLevel(CBLogging.Level level) {
    }

    /**
     * These lifecycle hooks are empty here, unlike Chartboost, where they drive the SDK's work for
     * the activity.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void cacheInterstitial(final String location) {
        AdNetworks.called("chartboost", "load interstitial", location);
        final CBError.CBImpressionError failure = AdNetworks.failure("chartboost");
        AdNetworks.post(() -> {
            if (failure != null) {
                delegate.didFailToLoadInterstitial(location, failure);
            } else {
                AdNetworks.fill("chartboost interstitial", location);
                delegate.didCacheInterstitial(location);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return AdNetworks.isFilled("chartboost interstitial", location);
    }

    public static void showInterstitial(final String location) {
        if (!AdNetworks.take("chartboost interstitial", location)) {
            return;
        }
        AdNetworks.called("chartboost", "show interstitial", location);
        AdNetworks.post(() -> {
            delegate.didDisplayInterstitial(location);
            delegate.didDismissInterstitial(location);
        });
    }

    public static void cacheRewardedVideo(final String location) {
        AdNetworks.called("chartboost", "load reward", location);
        final CBError.CBImpressionError failure = AdNetworks.failure("chartboost");
        AdNetworks.post(() -> {
            if (failure != null) {
                delegate.didFailToLoadRewardedVideo(location, failure);
            } else {
                AdNetworks.fill("chartboost reward", location);
                delegate.didCacheRewardedVideo(location);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return AdNetworks.isFilled("chartboost reward", location);
    }

    public static void showRewardedVideo(final String location) {
        if (!AdNetworks.take("chartboost reward", location)) {
            return;
        }
        AdNetworks.called("chartboost", "show reward", location);
        AdNetworks.post(() -> {
            delegate.didDisplayRewardedVideo(location);
            // Every show here completes with a reward of 1, unlike Chartboost, where the user may
            // close early and the amount is set for the location.
            delegate.didCompleteRewardedVideo(location, 1);
            delegate.didDismissRewardedVideo(location);
        });
    }
}
