/*
 * Persistent strategy cache that forwards every read and write to StrategyStore, obtained for the
 * given Context. Normal reads run only while the advanced strategy switch is on; advanced reads
 * and all writes do not check it. Every exception from the store is swallowed, becoming null for
 * reads, false for isValid and a silent no-op for writes.
 */
package org.galvalor.stark.core.loader;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.strategy.model.AdPlacementInfo;

public class DatabaseStrategyCache extends AdActivityProvider {
    protected static String cacheTag = "";

    private static volatile DatabaseStrategyCache instance;

    /**
     * @return 获取的单例
     */
    public static DatabaseStrategyCache getInstance(){
        // Double-checked locking. The volatile field makes the fully built instance visible to
        // other threads that skip the lock.
        if (instance == null) {
            synchronized (DatabaseStrategyCache.class) {
                if (instance == null) {
                    instance = new DatabaseStrategyCache();
                }
            }
        }

        return instance;
    }

    private DatabaseStrategyCache() {}

    @Override
    public Map<String, AdPlacementInfo> getStrategies( Context context,  String trigger,  String... placementKeys) {
        if (!StarkRemoteConfig.isAdvancedStrategyOn()) {
            return null;
        }

        if (placementKeys == null || placementKeys.length == 0) {
            return null;
        }

        try {
            // This call passes the caller's trigger through. Advanced reads below pass an empty
            // string and a true flag instead.
            return StrategyStore.getInstance(context).queryStrategies(trigger, placementKeys);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Map<String, AdPlacementInfo> getAdvancedStrategies( Context context, String trigger, String... placementKeys) {
        if (placementKeys == null || placementKeys.length == 0) {
            return null;
        }

        try {
            return StrategyStore.getInstance(context).queryStrategies("", true, placementKeys);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void putStrategy( Context context,  String placement,  AdPlacementInfo info) {
        // A single placement is wrapped in a one-entry map so that it follows the same path as a
        // batch write, including the empty-map check.
        Map<String, AdPlacementInfo> placements = new HashMap<>();
        placements.put(placement, info);

        putStrategies(context, placements);
    }

    @Override
    public void putStrategies( Context context,  Map<String, AdPlacementInfo> placements) {
        if (placements != null && placements.size() != 0) {
            try {
                StrategyStore.getInstance(context).saveStrategies(placements);
            } catch (Exception e) { }
        }
    }

    @Override
    public void putAdvancedStrategy( Context context,  String placement,  AdPlacementInfo info) {
        Map<String, AdPlacementInfo> placements = new HashMap<>();
        placements.put(placement, info);

        putAdvancedStrategies(context, placements);
    }

    @Override
    public void putAdvancedStrategies( Context context,  Map<String, AdPlacementInfo> placements) {
        if (placements != null && placements.size() != 0) {
            try {
                StrategyStore.getInstance(context).saveStrategies(placements, true);
            } catch (Exception e) { }
        }
    }

    @Override
    public boolean isValid( Context context,  String placementKey,  String requestId) {
        try {
            return StrategyStore.getInstance(context).clearResponse(placementKey, requestId) > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
