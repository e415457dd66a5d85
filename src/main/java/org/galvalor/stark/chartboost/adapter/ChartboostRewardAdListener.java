/*
 * Callbacks a rewarded-video ad receives from ChartboostAdListener, keyed by Chartboost location,
 * with onAdsReward added for completed videos.
 */
package org.galvalor.stark.chartboost.adapter;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostRewardAdListener {
    void onAdLoadSuccess(String location);
    void onAdFail(String location, CBError.CBImpressionError error);

    void onAdsClick(String location);
    void onAdsClose(String location);
    void onAdsReward(String location);
    void onAdOpen(String location) ;


}
