/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): the native ad loader: a
 * load answers on the main looper with a UnifiedNativeAd.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import standin.AdNetworks;

/**
 * In this stub the request and native options are ignored, and the admob failure switch of
 * AdNetworks decides each load, unlike the real loader, which fetches a served ad.
 */
public class AdLoader {
    private final Builder builder;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(PublisherAdRequest request) {
        AdNetworks.called("admob", "load native", builder.adUnitId);
        final Integer failure = AdNetworks.failure("admob");
        AdNetworks.post(() -> {
            if (failure != null) {
                builder.listener.onAdFailedToLoad(failure);
            } else if (builder.onLoaded != null) {
                builder.onLoaded.onUnifiedNativeAdLoaded(new UnifiedNativeAd(builder.adUnitId, builder.listener));
            }
        });
    }

    public static class Builder {
        final String adUnitId;
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded;
        AdListener listener = new AdListener();

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded) {
            this.onLoaded = onLoaded;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
