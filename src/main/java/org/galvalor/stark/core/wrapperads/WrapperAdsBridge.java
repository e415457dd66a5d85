/*
 * Passes a wrapper from show to InterstitialAdActivity through a static map keyed by position id.
 * get removes the entry, so each handoff works once, and a later put on the same id replaces the
 * earlier one.
 */
package org.galvalor.stark.core.wrapperads;

import java.util.HashMap;

public class WrapperAdsBridge {

    private static HashMap<String, BaseStaticaAdsWrapper> adWrappers= new HashMap<>();

    public static void put(String positionId, BaseStaticaAdsWrapper wrapper) {
        adWrappers.put(positionId, wrapper);
    }

    public static BaseStaticaAdsWrapper get(String positionId) {
        return adWrappers.remove(positionId);
    }

    public static void clear(String positionId) {
        adWrappers.remove(positionId);
    }
}
