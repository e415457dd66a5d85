/*
 * Interstitial callbacks plus onRewarded, which receives the reward term.
 */
package org.galvalor.stark.openapi;

public interface RewardVideoEventListener extends InterstitialEventListener {
    void onRewarded(RewardTerm rewardTerm);
}
