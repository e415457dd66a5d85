/*
 * Single shared reward-ad cache, the counterpart of the interstitial cache, with its own HIGH and
 * LOW pool limits from StarkAdCloudProp read once when the instance is created.
 */
package org.galvalor.stark.game.ads.cache;

import java.util.ArrayList;

import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;

public class RewardAdCache extends BaseAdCache {
    private static final String TAG = "Stark.Game.RewardAdCache";
    private static final boolean DEBUG = false;
    private static volatile RewardAdCache INSTANCE;

    private int HIGH_MAX_CACHE_AD_COUNT = StarkAdCloudProp.getInstance().getRewardHighCachePoolCount();
    private int LOW_MAX_CACHE_AD_COUNT = StarkAdCloudProp.getInstance().getRewardLowCachePoolCount();

    private RewardAdCache() {
    }

    /**
     * Lazily creates the instance with double-checked locking; the volatile field makes the second
     * null check see a completed construction.
     */
    public static RewardAdCache getInstance() {
        if (INSTANCE == null) {
            synchronized (InterstitialAdCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RewardAdCache();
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
        // Pools kept under other strategy names are not counted.
        return getHighPoolSize() + getLowPoolSize();
    }

    @Override
    public boolean isEnoughCache(StrategyType strategyType) {
        ArrayList<GameBaseWrapperAd> ads = mAdsCacheMap.get(strategyType.name);
        // Strategies other than HIGH and LOW keep the LOW limit here, unlike the interstitial
        // cache, which caps them at one.
        int maxCount = LOW_MAX_CACHE_AD_COUNT;
        if (strategyType == StrategyType.HIGH) {
            maxCount = HIGH_MAX_CACHE_AD_COUNT;
        } else if (strategyType == StrategyType.LOW) {
            maxCount = LOW_MAX_CACHE_AD_COUNT;
        }
        // Example: with a LOW limit of 2, one cached ad gives false and two give true; a missing
        // or empty pool is never full.
        return ads != null && !ads.isEmpty() && ads.size() >= maxCount;
    }

}
