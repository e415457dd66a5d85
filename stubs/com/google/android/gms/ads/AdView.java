/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): a banner view: a load
 * answers once on the main looper; a click on it leaves the app.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdNetworks;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener = new AdListener();

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            listener.onAdClicked();
            listener.onAdLeftApplication();
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdNetworks.called("admob", "load banner " + adSize.width + "x" + adSize.height, adUnitId);
        final Integer failure = AdNetworks.failure("admob");
        AdNetworks.post(() -> {
            if (failure != null) {
                listener.onAdFailedToLoad(failure);
            } else {
                listener.onAdLoaded();
            }
        });
    }

    /** Answers no more callbacks. */
    public void destroy() {
        listener = new AdListener();
    }
}
