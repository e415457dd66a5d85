/*
 * Callbacks an interstitial ad receives from ChartboostAdListener, each keyed by Chartboost
 * location so receivers can filter by placement.
 */
package org.galvalor.stark.chartboost.adapter;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostInterAdListener {
    void onAdLoadSuccess(String location);
    void onAdFail(String location, CBError.CBImpressionError error);

    void onAdsClick(String location);
    void onAdsClose(String location);
    void onAdOpen(String location) ;


}
