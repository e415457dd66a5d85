/*
 * Shared static slots through which MoPub's process-wide listener callbacks reach the ad being
 * shown.
 */
package org.galvalor.stark.mopub.adapter;

import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;

public class MopubStatic {
    public static BaseStaticInterstitialAd mopubInterstitial;
    public static BaseStaticRewardAd mopubReward;
}
