/*
 * A lazily created, single AdPool of BaseStaticaAdsWrapper ads, kept apart from the secondary and
 * tertiary pools; getInstance is synchronized, so every caller gets one instance.
 */
package org.galvalor.stark.core.registry;

import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

public class AdPoolPrimary extends AdPool<BaseStaticaAdsWrapper> {
    private static AdPoolPrimary instance;

    private AdPoolPrimary() {
    }

    public static synchronized AdPoolPrimary getInstance() {
        if (instance == null) {
            instance = new AdPoolPrimary();
        }
        return instance;
    }
}
