package org.galvalor.stark.core.offer;

import android.content.Context;

import org.galvalor.stark.core.loader.DatabaseStrategyCache;
import org.galvalor.stark.core.loader.MemoryStrategyCache;
import org.galvalor.stark.core.loader.RemoteStrategyLoader;
import org.galvalor.stark.core.strategy.model.AdPlacementInfo;

import java.util.Map;

/**
 * House offers (advanced, type 15 strategies) for the Athena adapter: from memory, else the
 * database, else the offer server; a shown offer is used up.
 */
public class OfferManager {
    private static volatile OfferManager instance;

    public static OfferManager getInstance() {
        if (instance == null) {
            synchronized (OfferManager.class) {
                if (instance == null) {
                    instance = new OfferManager();
                }
            }
        }
        return instance;
    }

    private OfferManager() {
    }

    /**
     * The placement's offers, or null when none can be had. With isOffer false the cached ones are
     * skipped and the server is asked at once.
     */
    public AdPlacementInfo loadAdPlacement(Context context, String positionId, String sessionId, boolean isOffer) {
        AdPlacementInfo info;
        if (isOffer) {
            info = get(MemoryStrategyCache.getInstance().getAdvancedStrategies(context, sessionId, positionId), positionId);
            if (info != null && info.isValid(true)) {
                return info;
            }
            info = get(DatabaseStrategyCache.getInstance().getAdvancedStrategies(context, sessionId, positionId), positionId);
            if (info != null && info.isValid(true)) {
                MemoryStrategyCache.getInstance().putAdvancedStrategy(context, positionId, info);
                return info;
            }
        }
        try {
            Map<String, AdPlacementInfo> remote = RemoteStrategyLoader.getInstance().getAdvancedStrategies(context, sessionId, positionId);
            info = get(remote, positionId);
            if (info != null && info.isValid(true)) {
                MemoryStrategyCache.getInstance().putAdvancedStrategies(context, remote);
                DatabaseStrategyCache.getInstance().putAdvancedStrategies(context, remote);
            }
            return info;
        } catch (Throwable e) {
            return null;
        }
    }

    /** The shown offer is used up: it leaves the memory cache and its creatives leave the database. */
    public void reportImpression(Context context, String positionId, String adId) {
        MemoryStrategyCache.getInstance().isValid(context, positionId, adId);
        DatabaseStrategyCache.getInstance().isValid(context, positionId, adId);
    }

    private static AdPlacementInfo get(Map<String, AdPlacementInfo> strategies, String positionId) {
        return strategies == null ? null : strategies.get(positionId);
    }
}
