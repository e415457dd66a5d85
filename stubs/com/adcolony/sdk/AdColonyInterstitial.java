/*
 * Stand-in for AdColony's full-screen ad (ad service, not rebuilt): a() shows it (opened, for an
 * ad of a rewarded zone the reward to the reward listener, closed), d() tells whether it is used
 * up, e() destroys it.
 */
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;
    private final boolean rewarded;
    private boolean used;

    AdColonyInterstitial(AdColonyInterstitialListener listener, boolean rewarded) {
        this.listener = listener;
        this.rewarded = rewarded;
    }

    public boolean a() {
        if (used) {
            return false;
        }
        used = true;
        listener.onOpened(this);
        AdColonyRewardListener rewardListener = AdColony.rewardListener();
        if (rewarded && rewardListener != null) {
            rewardListener.onReward(new AdColonyReward());
        }
        listener.onClosed(this);
        return true;
    }

    public boolean d() {
        return used;
    }

    public void e() {
        used = true;
    }
}
