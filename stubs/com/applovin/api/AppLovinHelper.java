/*
 * Stand-in for AppLovin's native ad helper (com.applovin.api, not served by any registry): a
 * native load answers on the main looper with an ad, or the failure set for "applovin".
 */
package com.applovin.api;

import android.content.Context;

import com.applovin.api.entity.AppLovinAd;

import standin.AdNetworks;

public class AppLovinHelper {
    public void loadAd(Context context, final String placementId, final AdCallback callback) {
        AdNetworks.called("applovin", "load native", placementId);
        final Integer failure = AdNetworks.failure("applovin");
        AdNetworks.post(() -> {
            if (failure != null) {
                callback.onAdFailed(new AdError(failure));
            } else {
                callback.onAdLoaded(new AppLovinAd(placementId));
            }
        });
    }

    public interface AdCallback {
        void onAdLoaded(AppLovinAd ad);

        void onAdFailed(AdError error);
    }
}
