/*
 * Holds the last interstitial and rewarded ads shown, so Unity event callbacks reach the displayed
 * ad.
 */
package org.galvalor.stark.unity.adapter;

import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;

public class UnityStatic {

    public static BaseStaticInterstitialAd unityInterstitial;

    public static BaseStaticRewardAd unityReward;
}
