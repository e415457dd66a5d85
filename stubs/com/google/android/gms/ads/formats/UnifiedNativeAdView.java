/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): the container a native ad
 * is bound to: binding an ad counts an impression, a click on a registered asset view counts a
 * click.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import standin.AdNetworks;

public class UnifiedNativeAdView extends FrameLayout {
    private final List<View> assetViews = new ArrayList<>();

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setMediaView(MediaView mediaView) {
        register(mediaView);
    }

    public void setHeadlineView(View view) {
        register(view);
    }

    public void setBodyView(View view) {
        register(view);
    }

    public void setCallToActionView(View view) {
        register(view);
    }

    public void setIconView(View view) {
        register(view);
    }

    private void register(View view) {
        if (view != null) {
            assetViews.add(view);
        }
    }

    public void setNativeAd(final UnifiedNativeAd ad) {
        AdNetworks.called("admob", "show native", ad.adUnitId);
        for (View view : assetViews) {
            view.setOnClickListener(v -> ad.listener.onAdClicked());
        }
        AdNetworks.post(ad.listener::onAdImpression);
    }
}
