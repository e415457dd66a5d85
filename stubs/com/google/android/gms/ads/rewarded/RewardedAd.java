/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): a rewarded ad: a load
 * answers on the main looper, a show plays opened, the reward and closed.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import standin.AdNetworks;

/**
 * In this stub, show posts opened, a fixed reward of 1 "reward" and closed at once, unlike the
 * real ad, which plays a video and gives the ad unit's reward.
 */
public class RewardedAd {
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        AdNetworks.called("admob", "load reward", adUnitId);
        final Integer failure = AdNetworks.failure("admob");
        AdNetworks.post(() -> {
            if (failure != null) {
                callback.onRewardedAdFailedToLoad(failure);
            } else {
                loaded = true;
                callback.onRewardedAdLoaded();
            }
        });
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdNetworks.called("admob", "show reward", adUnitId);
        AdNetworks.post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem() {
                @Override
                public int getAmount() {
                    return 1;
                }

                @Override
                public String getType() {
                    return "reward";
                }
            });
            callback.onRewardedAdClosed();
        });
    }
}
