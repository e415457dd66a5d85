package org.galvalor.stark.core.loader;

import android.content.Context;

import org.galvalor.stark.core.strategy.model.AdPlacementInfo;

import java.util.Map;

/**
 * A source of placement strategies (memory, database, server, source tags): normal strategies,
 * advanced (offer) strategies, and a check that a cached one is still good.
 */
public abstract class AdActivityProvider {
    protected static String cacheTag;

    public abstract Map<String, AdPlacementInfo> getStrategies(Context context, String trigger, String... placementKeys);

    public Map<String, AdPlacementInfo> getAdvancedStrategies(Context context, String trigger, String... placementKeys) {
        return null;
    }

    public void putStrategy(Context context, String placement, AdPlacementInfo info) {
    }

    public void putStrategies(Context context, Map<String, AdPlacementInfo> placements) {
    }

    public void putAdvancedStrategy(Context context, String placement, AdPlacementInfo info) {
    }

    public void putAdvancedStrategies(Context context, Map<String, AdPlacementInfo> placements) {
    }

    public boolean isValid(Context context, String placementKey, String requestId) {
        return false;
    }
}
