/*
 * The public face of a placement whose interstitial may be any of several ad kinds. Its Builder
 * makes an InterstitialWrapperLoader, and the constructor registers this object with it so the
 * loaded wrapper can be handed back through setStaticInterstitialWrapperAd. Loading goes to the
 * loader, while showing, event listening, the loaded and expired checks and the descriptive
 * getters go to the wrapper. Before a wrapper is set these return defaults: not loaded, expired,
 * empty strings, weight -1 and singleton type NONE.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.AdBaseLoaderApi;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.loader2.InterstitialWrapperLoader;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

/**
 * An interstitial of any kind the strategy names: a native ad shown full screen, an interstitial
 * or a rewarded video, behind one API.
 */
public class InterstitialWrapperAd extends BaseWrapperAd implements AdBaseLoaderApi<InterstitialWrapperAdLisener> {

    private InterstitialWrapperLoader loader;
    private BaseStaticaAdsWrapper wrapper;

    private InterstitialWrapperAd(InterstitialWrapperLoader loader) {
        this.loader = loader;
        this.loader.setInterstitialWrapperAd(this);
    }

    /** Set it after the ad has loaded; before that there is nothing to hear. */
    public void setEventListener(InterstitialWrapperEventListener listener) {
        if (wrapper != null) {
            wrapper.setEventListener(listener);
        }
    }

    @Override
    public void load() {
        loader.load();
    }

    @Override
    public void setAdListener(InterstitialWrapperAdLisener listener) {
        loader.setAdListener(listener);
    }

    @Override
    public boolean isLoading() {
        return loader.isLoading();
    }

    @Override
    public void destroy() {
        // The loader is destroyed even when nothing has loaded, and the wrapper, if there is one,
        // is destroyed after it.
        loader.destroy();
        if (wrapper != null) {
            wrapper.destroy();
        }
    }

    public void show() {
        if (wrapper != null) {
            wrapper.show();
        }
    }

    public boolean isAdLoaded() {
        return wrapper != null && wrapper.isAdLoaded();
    }

    @Override
    public boolean isExpired() {
        // A missing wrapper counts as expired, so before the first fill isExpired is true and
        // isAdLoaded is false.
        return wrapper == null || wrapper.isExpired();
    }

    public String getSampleClassName() {
        return wrapper != null ? wrapper.getSampleClassName() : "";
    }

    public String getSourceTag() {
        return wrapper != null ? wrapper.getSourceTag() : "";
    }

    public int getWeight() {
        // -1 stands for "no wrapper loaded yet".
        return wrapper != null ? wrapper.getWeight() : -1;
    }

    public String getPlacementId() {
        return wrapper != null ? wrapper.getPlacementId() : "";
    }

    public Singleton.SingletonType getSingletonType() {
        return wrapper != null ? wrapper.getSingletonType() : Singleton.SingletonType.NONE;
    }

    public void setStaticInterstitialWrapperAd(BaseStaticaAdsWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * Returns null until the loader has set a wrapper.
     */
    public BaseStaticaAdsWrapper getBaseStaticaAdsWrapper() {
        return wrapper;
    }

    public static class Builder {
        private Context context;
        private String unitId;
        private String placementId;
        private InterstitialWrapperAdOptions mAdOptions;

        public Builder(Context context, String unitId, String placementId) {
            this.context = context;
            this.unitId = unitId;
            this.placementId = placementId;
            // The defaults come from an empty InterstitialWrapperAdOptions builder unless
            // withInterstitialOptions replaces them.
            mAdOptions = new InterstitialWrapperAdOptions.Builder().build();
        }

        public Builder withInterstitialOptions(InterstitialWrapperAdOptions options) {
            this.mAdOptions = options;
            return this;
        }

        public InterstitialWrapperAd build() {
            return new InterstitialWrapperAd(new InterstitialWrapperLoader(context, unitId, placementId, mAdOptions));
        }
    }
}
