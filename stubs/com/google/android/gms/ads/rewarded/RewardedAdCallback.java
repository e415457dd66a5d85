/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): rewarded ad show events.
 */
package com.google.android.gms.ads.rewarded;

public class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public void onUserEarnedReward(RewardItem reward) {
    }
}
