package org.galvalor.stark.unity.adapter;

import com.unity3d.ads.UnityAds;

/**
 * Receives Unity Ads events for interstitial ads.
 */

public interface UnityInterAdListener {


    /**
     * Called when an ad finishes.
     *
     * @param placementId Placement identifier.
     * @param result      An indication of how the ad was finished or if it failed.
     */
    void onAdsFinish(String placementId, UnityAds.FinishState result);

    /**
     * Called when an ad is clicked.
     *
     * @param placementId Placement identifier.
     */
    void onAdsClick(String placementId);

    /**
     * Called when Unity Ads reports an error.
     *
     * @param unityAdsError UnityAdsError error
     * @param message       String message
     */
    void onAdFail(UnityAds.UnityAdsError unityAdsError, String message);


    /**
     * Called when Unity Ads reports that an ad started playing.
     */
    void onAdOpen(String placementId);

    /**
     * Called when Unity Ads reports a placement as ready to show.
     */
    void onAdLoadSuccess(String placementId);
}
