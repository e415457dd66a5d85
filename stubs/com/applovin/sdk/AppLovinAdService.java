/*
 * Stand-in for the AppLovin SDK (not served by any registry): the ad service: a load answers on
 * the main looper with an ad of the zone.
 */
package com.applovin.sdk;

import standin.AdNetworks;

public class AppLovinAdService {
    AppLovinAdService() {
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        AdNetworks.called("applovin", "load interstitial", zoneId);
        answer(zoneId, listener);
    }

    /** Answers a load of the zone later on the main looper: the failure set for AppLovin, else an ad
     * that the zone then holds. */
    public static void answer(final String zoneId, final AppLovinAdLoadListener listener) {
        final Integer failure = AdNetworks.failure("applovin");
        AdNetworks.post(() -> {
            if (failure != null) {
                listener.failedToReceiveAd(failure);
            } else {
                AdNetworks.fill("applovin", zoneId);
                listener.adReceived(() -> zoneId);
            }
        });
    }
}
