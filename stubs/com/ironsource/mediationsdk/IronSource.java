/* Stand-in for the IronSource mediation SDK (an ad service, not rebuilt): called members only. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.EnumSet;
import java.util.Set;

/**
 * The SDK's static API. After init, rewarded videos load by themselves (the listener hears of
 * availability) and load again after each show and whenever the network changes (so once it is
 * back); interstitials and banners load on request. A load fails with error 520 while the device
 * has no connected network. Every callback comes on the main looper, after the call that caused it
 * has returned.
 */
public final class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<AD_UNIT> sUnits = EnumSet.noneOf(AD_UNIT.class);
    private static Context sContext;
    private static String sAppKey;
    private static boolean sConsent;
    private static RewardedVideoListener sRewardedListener;
    private static InterstitialListener sInterstitialListener;
    private static boolean sRewardedAvailable;
    private static boolean sRewardedLoading;
    private static boolean sInterstitialReady;
    private static BroadcastReceiver sNetworkReceiver;

    private IronSource() {
    }

    public static synchronized void init(Activity activity, String appKey, AD_UNIT... units) {
        sContext = activity.getApplicationContext();
        sAppKey = appKey;
        for (AD_UNIT unit : units) {
            sUnits.add(unit);
        }
        if (sUnits.contains(AD_UNIT.REWARDED_VIDEO)) {
            if (sNetworkReceiver == null) {
                sNetworkReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        loadRewardedVideo();
                    }
                };
                sContext.registerReceiver(sNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            loadRewardedVideo();
        }
    }

    /**
     * Only stores the flag, and no load here reads it; IronSource passes the consent on to the ad
     * networks it mediates.
     */
    public static void setConsent(boolean consent) {
        sConsent = consent;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return sRewardedAvailable;
    }

    public static boolean isInterstitialReady() {
        return sInterstitialReady;
    }

    private static IronSourceError loadError(AD_UNIT unit) {
        if (sAppKey == null || !sUnits.contains(unit)) {
            return new IronSourceError(IronSourceError.ERROR_NOT_INITIALIZED, unit + " not initialized");
        }
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new IronSourceError(IronSourceError.ERROR_NO_INTERNET_CONNECTION, "No internet connection");
        }
        return null;
    }

    /** Fetches a rewarded video unless one is there or on its way; without a network none comes. */
    private static void loadRewardedVideo() {
        if (sRewardedAvailable || sRewardedLoading) {
            return;
        }
        sRewardedLoading = true;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                sRewardedLoading = false;
                if (loadError(AD_UNIT.REWARDED_VIDEO) == null) {
                    sRewardedAvailable = true;
                    if (sRewardedListener != null) sRewardedListener.onRewardedVideoAvailabilityChanged(true);
                }
            }
        });
    }

    public static void showRewardedVideo() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener l = sRewardedListener;
                if (!sRewardedAvailable) {
                    if (l != null) l.onRewardedVideoAdShowFailed(new IronSourceError(IronSourceError.ERROR_NO_ADS_TO_SHOW, "No ads to show"));
                    return;
                }
                sRewardedAvailable = false;
                // All six callbacks fire in one pass and no video plays; in IronSource they follow
                // the video as the user watches it and closes it.
                if (l != null) {
                    l.onRewardedVideoAvailabilityChanged(false);
                    l.onRewardedVideoAdOpened();
                    l.onRewardedVideoAdStarted();
                    l.onRewardedVideoAdEnded();
                    l.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo"));
                    l.onRewardedVideoAdClosed();
                }
                loadRewardedVideo();
            }
        });
    }

    public static void loadInterstitial() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                InterstitialListener l = sInterstitialListener;
                IronSourceError error = loadError(AD_UNIT.INTERSTITIAL);
                if (error != null) {
                    if (l != null) l.onInterstitialAdLoadFailed(error);
                    return;
                }
                sInterstitialReady = true;
                if (l != null) l.onInterstitialAdReady();
            }
        });
    }

    public static void showInterstitial() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                InterstitialListener l = sInterstitialListener;
                if (!sInterstitialReady) {
                    if (l != null) l.onInterstitialAdShowFailed(new IronSourceError(IronSourceError.ERROR_NO_ADS_TO_SHOW, "No ads to show"));
                    return;
                }
                sInterstitialReady = false;
                // Opened, succeeded and closed come together here; in IronSource, closed waits
                // until the user shuts the interstitial.
                if (l != null) {
                    l.onInterstitialAdOpened();
                    l.onInterstitialAdShowSucceeded();
                    l.onInterstitialAdClosed();
                }
            }
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(final IronSourceBannerLayout layout) {
        if (layout == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                IronSourceError error = loadError(AD_UNIT.BANNER);
                if (error == null) {
                    layout.fill();
                }
                if (layout.listener == null) {
                    return;
                }
                if (error == null) {
                    layout.listener.onBannerAdLoaded();
                } else {
                    layout.listener.onBannerAdLoadFailed(error);
                }
            }
        });
    }

    /** The layout answers no more callbacks. */
    public static void destroyBanner(IronSourceBannerLayout layout) {
        // Only drops the listener, and the layout keeps its filled view; IronSource destroys the
        // banner itself, so that layout cannot be loaded again.
        layout.listener = null;
    }

    /** Forgets every init, listener and loaded ad. */
    public static synchronized void reset() {
        MAIN.removeCallbacksAndMessages(null);
        if (sNetworkReceiver != null) {
            sContext.unregisterReceiver(sNetworkReceiver);
            sNetworkReceiver = null;
        }
        sUnits.clear();
        sAppKey = null;
        sConsent = false;
        sRewardedListener = null;
        sInterstitialListener = null;
        sRewardedAvailable = false;
        sRewardedLoading = false;
        sInterstitialReady = false;
    }
}
