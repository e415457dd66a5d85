/*
 * Fans every Unity Ads SDK event out to at most one interstitial listener and one rewarded
 * listener. Both adapters pass this same lazily created instance to UnityAds.initialize. Each load
 * replaces the listener of its own kind, so only the latest interstitial load and the latest
 * rewarded load hear events. Each callback calls the interstitial listener first, then the
 * rewarded one, and the receivers filter by placement themselves.
 */
package org.galvalor.stark.unity.adapter;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

/**
 * Single Unity Ads listener that forwards events to the current
 * interstitial and reward listeners.
 */

public class UnityAdListener implements IUnityAdsExtendedListener {
    public static final String TAG = "Stark.UnityRewardAd";

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile UnityAdListener INSTANCE;
    /**
     * Replaced by each rewarded load. It is null until one registers, and null again after
     * release.
     */
    private UnityRewardAdListener mRewardAdListener;
    private UnityInterAdListener mInterAdListener;

    public static final boolean DEBUG = false;

    /**
     * Checks once without the lock, then again under the class lock, so two racing callers cannot
     * create two instances.
     */
    public static UnityAdListener getInstance() {
        if (INSTANCE == null) {
            synchronized (UnityAdListener.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UnityAdListener();
                }
            }
        }
        return INSTANCE;
    }

    public void setAdListener() {

    }

    public void setInterAdListener(UnityInterAdListener listener) {
        mInterAdListener = listener;
    }

    public void setRewardAdListener(UnityRewardAdListener listener) {
        mRewardAdListener = listener;
    }

    public void releaseInterAdListener() {
        mInterAdListener = null;
    }

    public void releaseRewardAdListener() {
        mRewardAdListener = null;
    }

    // Implement IUnityAdsExtendedListener

    @Override
    public void onUnityAdsClick(String placementId) {
        if (mInterAdListener != null) {
            mInterAdListener.onAdsClick(placementId);
        }
        if (mRewardAdListener != null) {
            mRewardAdListener.onAdsClick(placementId);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        if (mInterAdListener != null) {
            mInterAdListener.onAdFail(error, message);
        }
        if (mRewardAdListener != null) {
            mRewardAdListener.onAdFail(error, message);
        }

    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        if (mInterAdListener != null) {
            mInterAdListener.onAdsFinish(placementId, result);
        }
        if (mRewardAdListener != null) {
            mRewardAdListener.onAdsFinish(placementId, result);
        }
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        if (mInterAdListener != null) {
            mInterAdListener.onAdLoadSuccess(placementId);
        }
        if (mRewardAdListener != null) {
            mRewardAdListener.onAdLoadSuccess(placementId);
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        if (mInterAdListener != null) {
            mInterAdListener.onAdOpen(placementId);
        }
        if (mRewardAdListener != null) {
            mRewardAdListener.onAdOpen(placementId);
        }

    }

    @Override
    public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

    }

}
