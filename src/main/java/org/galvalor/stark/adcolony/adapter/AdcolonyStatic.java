/*
 * Process-wide static slots holding one interstitial ad and one reward ad, readable and
 * replaceable from any code.
 */
package org.galvalor.stark.adcolony.adapter;

import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;

public class AdcolonyStatic {
    public static BaseStaticInterstitialAd adcolonyInterstitial;
    public static BaseStaticRewardAd adcolonyReward;
}
