package org.galvalor.stark.core.registry;

import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

/**
 * Lazily created process-wide pool of interstitial wrapper ads, with its own placement map.
 */
public class InterstitialWrapperCacheFactory extends AdPool<BaseStaticaAdsWrapper> {
    private static InterstitialWrapperCacheFactory instance;

    private InterstitialWrapperCacheFactory() {
    }

    public static synchronized InterstitialWrapperCacheFactory getInstance() {
        if (instance == null) {
            instance = new InterstitialWrapperCacheFactory();
        }
        return instance;
    }
}
