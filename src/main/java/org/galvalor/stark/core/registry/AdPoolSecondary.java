/*
 * A lazily created, single AdPool of BaseStaticaAdsWrapper ads, kept apart from the primary and
 * tertiary pools; getInstance is synchronized, so every caller gets one instance.
 */
package org.galvalor.stark.core.registry;

import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

public class AdPoolSecondary extends AdPool<BaseStaticaAdsWrapper> {
    private static AdPoolSecondary instance;

    private AdPoolSecondary() {
    }

    public static synchronized AdPoolSecondary getInstance() {
        if (instance == null) {
            instance = new AdPoolSecondary();
        }
        return instance;
    }
}
