/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): rewarded ad load results.
 */
package com.google.android.gms.ads.rewarded;

public class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
