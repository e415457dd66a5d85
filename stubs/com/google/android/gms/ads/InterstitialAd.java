/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): a full-screen ad: a load
 * answers on the main looper, a show plays opened and closed.
 */
package com.google.android.gms.ads;

import android.content.Context;

import standin.AdNetworks;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdNetworks.called("admob", "load interstitial", adUnitId);
        final Integer failure = AdNetworks.failure("admob");
        AdNetworks.post(() -> {
            if (failure != null) {
                listener.onAdFailedToLoad(failure);
            } else {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdNetworks.called("admob", "show interstitial", adUnitId);
        AdNetworks.post(() -> {
            listener.onAdOpened();
            listener.onAdClosed();
        });
    }
}
