/*
 * A lazily created, single AdPool of BaseStaticaAdsWrapper ads, kept apart from the primary and
 * secondary pools; getInstance is synchronized, so every caller gets one instance.
 */
package org.galvalor.stark.core.registry;

import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

public class AdPoolTertiary extends AdPool<BaseStaticaAdsWrapper>{
    private static AdPoolTertiary instance;

    private AdPoolTertiary() {
    }

    public static synchronized AdPoolTertiary getInstance() {
        if (instance == null) {
            instance = new AdPoolTertiary();
        }
        return instance;
    }
}
