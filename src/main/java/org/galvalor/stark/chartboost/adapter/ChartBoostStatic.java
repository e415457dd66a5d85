/*
 * Holds the last-shown interstitial and reward ad so shared listener callbacks can route display
 * events.
 */
package org.galvalor.stark.chartboost.adapter;

import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;

public class ChartBoostStatic {

    public static BaseStaticInterstitialAd chartInterstitial ;
    public static BaseStaticRewardAd chartReward ;
}
