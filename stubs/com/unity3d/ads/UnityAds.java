/*
 * Stand-in for the Unity Ads SDK (not served by any registry): once initialised with a game id,
 * every named placement is ready (the stand-in game has no default placement); a show plays start
 * and finish (completed) on the main looper. A failure set for "unity" (a UnityAdsError) makes
 * placements not ready and is told to the listener at initialisation.
 */
package com.unity3d.ads;

import android.app.Activity;

import standin.AdNetworks;

public class UnityAds {
    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR
    }

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum PlacementState {
        READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL
    }

    private static IUnityAdsListener listener;

    private UnityAds() {
    }

    public static boolean isInitialized() {
        return AdNetworks.isFilled("unity", "initialized");
    }

    public static void initialize(Activity activity, String gameId, final IUnityAdsListener adsListener) {
        AdNetworks.called("unity", "initialize", gameId);
        listener = adsListener;
        AdNetworks.fill("unity", "initialized");
        final UnityAdsError failure = AdNetworks.failure("unity");
        if (failure != null) {
            AdNetworks.post(() -> adsListener.onUnityAdsError(failure, "stand-in failure"));
        }
    }

    /** The stand-in game has no default placement. */
    public static boolean isReady() {
        return false;
    }

    public static boolean isReady(String placementId) {
        return isInitialized() && AdNetworks.failure("unity") == null;
    }

    public static void show(Activity activity, final String placementId) {
        AdNetworks.called("unity", "show", placementId);
        final IUnityAdsListener shownTo = listener;
        AdNetworks.post(() -> {
            shownTo.onUnityAdsStart(placementId);
            shownTo.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }
}
