/*
 * Stand-in for the Vungle SDK (not served by any registry): start-up and loads answer on the main
 * looper (a load with the VungleException code set for "vungle"); a play runs start and a
 * completed end.
 */
package com.vungle.warren;

import android.content.Context;

import com.vungle.warren.error.VungleException;

import standin.AdNetworks;

public class Vungle {
    public enum Consent {
        OPTED_IN, OPTED_OUT
    }

    private Vungle() {
    }

    public static boolean isInitialized() {
        return AdNetworks.isFilled("vungle", "initialized");
    }

    /**
     * Start-up always succeeds and contacts no server, unlike Vungle's SDK, which fetches its
     * configuration and can answer onError.
     */
    public static void init(String appId, Context context, final InitCallback callback) {
        AdNetworks.called("vungle", "init", appId);
        AdNetworks.post(() -> {
            AdNetworks.fill("vungle", "initialized");
            callback.onSuccess();
        });
    }

    public static void updateConsentStatus(Consent consent, String consentMessageVersion) {
        AdNetworks.called("vungle", "consent", consent.name());
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        AdNetworks.called("vungle", "load", placementId);
        final Integer failure = AdNetworks.failure("vungle");
        AdNetworks.post(() -> {
            if (failure != null) {
                callback.onError(placementId, new VungleException(failure));
            } else {
                AdNetworks.fill("vungle ad", placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return AdNetworks.isFilled("vungle ad", placementId);
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        if (!AdNetworks.take("vungle ad", placementId)) {
            return;
        }
        AdNetworks.called("vungle", "play", placementId);
        AdNetworks.post(() -> {
            callback.onAdStart(placementId);
            // The end always reports a completed view with no click.
            callback.onAdEnd(placementId, true, false);
        });
    }
}
