/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): the older rewarded video
 * type.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {
}
