/*
 * Single shared cache of interstitial ads that adds capacity limits to BaseAdCache's pools. Limits
 * for the HIGH and LOW pools are read from StarkAdCloudProp when the instance is built, and any
 * other strategy is capped at one ad.
 */
package org.galvalor.stark.game.ads.cache;

import java.util.ArrayList;

import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;

public class InterstitialAdCache extends BaseAdCache {
    private static final String TAG = "Stark.Game.InterstitialAdCache";
    private static final boolean DEBUG = false;
    /**
     * volatile lets the double-checked getInstance publish a fully constructed instance to other
     * threads.
     */
    private static volatile InterstitialAdCache INSTANCE;

    /**
     * Captured once at construction; nothing here rereads the property.
     */
    private int HIGH_MAX_CACHE_AD_COUNT = StarkAdCloudProp.getInstance().getInterstitialHighCachePoolCount();
    private int LOW_MAX_CACHE_AD_COUNT = StarkAdCloudProp.getInstance().getInterstitialLowCachePoolCount();
    private int SPLASH_MAX_CACHE_AD_COUNT = 1;

    private InterstitialAdCache() {
    }

    public static InterstitialAdCache getInstance() {
        if (INSTANCE == null) {
            synchronized (InterstitialAdCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new InterstitialAdCache();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public int getHighPoolSize() {
        int highPoolSize = 0;
        ArrayList<GameBaseWrapperAd> ads = mAdsCacheMap.get(StrategyType.HIGH.name);
        if (ads != null && !ads.isEmpty()) {
            highPoolSize = ads.size();
        }
        return highPoolSize;
    }

    @Override
    public int getLowPoolSize() {
        int lowPoolSize = 0;
        ArrayList<GameBaseWrapperAd> ads = mAdsCacheMap.get(StrategyType.LOW.name);
        if (ads != null && !ads.isEmpty()) {
            lowPoolSize = ads.size();
        }
        return lowPoolSize;
    }

    @Override
    public int getSize() {
        // Counts only the HIGH and LOW pools; ads under any other strategy name are not included.
        return getHighPoolSize() + getLowPoolSize();
    }

    @Override
    public boolean isEnoughCache(StrategyType strategyType) {
        ArrayList<GameBaseWrapperAd> ads = mAdsCacheMap.get(strategyType.name);
        int maxCount = LOW_MAX_CACHE_AD_COUNT;
        if (strategyType == StrategyType.HIGH) {
            maxCount = HIGH_MAX_CACHE_AD_COUNT;
        } else if (strategyType == StrategyType.LOW) {
            maxCount = LOW_MAX_CACHE_AD_COUNT;
        } else {
            maxCount = SPLASH_MAX_CACHE_AD_COUNT;
        }
        // Full once the pool reaches its limit. Example: with a HIGH limit of 3, two cached ads
        // give false and three give true; a missing or empty pool is never full, even with a limit
        // of zero.
        return ads != null && !ads.isEmpty() && ads.size() >= maxCount;
    }

}
