/*
 * The public face of one interstitial placement. Its Builder makes an InterstitialLoader from the
 * context, unit, placement and options, and the constructor registers this object with that loader
 * so the loaded ad can be handed back through setStaticInterstitialAd. Loading and its listener go
 * to the loader. Showing, event listening and the loaded and expired checks go to that ad, and
 * while it is null they do nothing or report it as not usable.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import org.galvalor.stark.core.AdBaseLoaderApi;
import org.galvalor.stark.core.AdLoaderWrapperListener;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.loader2.InterstitialLoader;

/**
 * A plain interstitial ad, loaded through the strategy of its placement.
 */
public class InterstitialAd extends BaseWrapperAd implements AdBaseLoaderApi<AdLoaderWrapperListener<InterstitialAd>> {

    private InterstitialLoader loader;
    private BaseStaticInterstitialAd interstitialAd;

    private InterstitialAd(InterstitialLoader loader) {
        this.loader = loader;
        // Registering here, before any load, gives the loader the object to attach its filled ad
        // to.
        this.loader.setInterstitialAd(this);
    }

    /** Set it after the ad has loaded; before that there is nothing to hear. */
    public void setEventListener(InterstitialEventListener listener) {
        if (interstitialAd != null) {
            interstitialAd.setEventListener(listener);
        }
    }

    @Override
    public void load() {
        loader.load();
    }

    @Override
    public void setAdListener(AdLoaderWrapperListener<InterstitialAd> listener) {
        loader.setAdListener(listener);
    }

    @Override
    public boolean isLoading() {
        return loader.isLoading();
    }

    @Override
    public void destroy() {
        // The loader is stopped first, then any ad it has already filled; a null ad is skipped, so
        // this works before any load has finished.
        loader.destroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    public void show() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    public boolean isAdLoaded() {
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public boolean isExpired() {
        // With no ad yet the result is true, so before the first fill isExpired is true and
        // isAdLoaded is false.
        return interstitialAd == null || interstitialAd.isExpired();
    }

    public void setStaticInterstitialAd(BaseStaticInterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public static class Builder {
        private Context context;
        private String unitId;
        private String placementId;
        private InterstitialAdOptions mAdOptions;

        public Builder(Context context, String unitId, String placementId) {
            this.context = context;
            this.unitId = unitId;
            this.placementId = placementId;
            // The default options leave every field unset except muted, which is true;
            // withInterstitialOptions replaces them.
            mAdOptions = new InterstitialAdOptions.Builder().build();
        }

        public Builder withInterstitialOptions(InterstitialAdOptions options) {
            this.mAdOptions = options;
            return this;
        }

        public InterstitialAd build() {
            // Each build makes a new loader, so two builds for the same placement load
            // independently.
            return new InterstitialAd(new InterstitialLoader(context, unitId, placementId, mAdOptions));
        }
    }
}
