/*
 * Keeps ready ads in per-strategy pools, each ordered by weight from highest to lowest, and hands
 * them out from the front. Adding to an existing pool first lets a singleton newcomer displace a
 * matching older ad, then appends, sorts and sweeps unloaded or expired ads from every pool.
 * dequeueAd and getCachedAdsInfo also destroy the invalid ads they meet. Subclasses supply the
 * pool-size limits.
 */
package org.galvalor.stark.game.ads.cache;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.logger.GameAlexLogger;

public abstract class BaseAdCache {
    private static final String TAG = "Stark.Game.BaseAdCache";
    private static final boolean DEBUG = false;

    // 按策略类型划分来存储缓存数据
    public ConcurrentHashMap<String, ArrayList<GameBaseWrapperAd>> mAdsCacheMap = new ConcurrentHashMap<>();

    abstract public int getHighPoolSize();

    abstract public int getLowPoolSize();

    abstract public int getSize();

    abstract public boolean isEnoughCache(StrategyType strategyType);

    /**
     * Treats a map holding only empty lists as empty; dequeueAd can drain a pool without removing
     * its entry.
     */
    public boolean isEmpty() {
        if (mAdsCacheMap.isEmpty()) {
            return true;
        } else {
            for (Map.Entry<String, ArrayList<GameBaseWrapperAd>> entry : mAdsCacheMap.entrySet()) {
                ArrayList<GameBaseWrapperAd> singleAdCacheList = entry.getValue();
                if (!singleAdCacheList.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * An ad is usable only when it exists, has finished loading and has not expired; the sweeps
     * below destroy ads that fail this.
     */
    public boolean isValidAd(GameBaseWrapperAd ad) {
        return ad != null && ad.isAdLoaded() && !ad.isExpired();
    }

    /**
     * Scans for the first valid ad with the newcomer's source tag and decides on that one only,
     * returning after it whether or not it was removed; invalid ads passed on the way are
     * destroyed and dropped. Example: SINGLETON with old weight 5 and new weight 5 replaces the
     * old ad, since ties favor the newcomer.
     */
    private void compareSingleAdCost(AdType adType, ArrayList<GameBaseWrapperAd> cacheList, GameBaseWrapperAd newAd) {
        if (newAd.getSingletonType() == Singleton.SingletonType.NONE) {
            return;// 现不针对非单例广告作处理
        }

        if (cacheList == null || cacheList.size() <= 0) {
            return;
        }

        Iterator<GameBaseWrapperAd> iterator = cacheList.iterator();
        while (iterator.hasNext()) {
            GameBaseWrapperAd oldAd = iterator.next();
            if (!isValidAd(oldAd)) {
                oldAd.destroy();
                iterator.remove();
                continue;
            }

            if (TextUtils.equals(oldAd.getSourceTag(), newAd.getSourceTag())) {
                boolean isReplace = false;
                if (newAd.getSingletonType() == Singleton.SingletonType.SINGLETON) {// 若是全局单例广告，只判断cost大的
                    if (newAd.getWeight() >= oldAd.getWeight()) {
                        isReplace = true;
                    }
                } else {// 否则只判断 placement 相同的，直接替换
                    // For other singleton types the old ad is replaced only when placement ids
                    // also match; a different placement keeps both.
                    if (TextUtils.equals(oldAd.getPlacementId(), newAd.getPlacementId())) {
                        isReplace = true;
                    }
                }

                if (isReplace) {
                    oldAd.destroy();
                    iterator.remove();
                    GameAlexLogger.logAdCacheReplace(newAd.getSourceTag(), adType, newAd.getSingletonType());
                }

                return;
            }
        }
    }

    /**
     * A new strategy gets a fresh one-ad list with no comparison, sort or sweep; later arrivals go
     * through replacement, then are appended and sorted into place.
     */
    public synchronized void enqueuedAd(AdType adType, StrategyType strategyType, GameBaseWrapperAd ad) {
        ArrayList<GameBaseWrapperAd> currentAdCacheList = mAdsCacheMap.get(strategyType.name);
        if (currentAdCacheList == null) {
            currentAdCacheList = new ArrayList<>();
            currentAdCacheList.add(ad);
            mAdsCacheMap.put(strategyType.name, currentAdCacheList);
        } else {
            // 相同 tag 的单例广告已缓存时，按单例规则替换旧广告
            compareSingleAdCost(adType, currentAdCacheList, ad);

            currentAdCacheList.add(ad);
            // Sorting after the add keeps the highest-weight ad at index 0, which dequeueAd takes
            // first; the sort step also purges invalid ads across all pools.
            sortCacheList(currentAdCacheList);
        }
    }

    // 返回缓存广告信息
    public synchronized ArrayList<SingleAdsInfo> getCachedAdsInfo() {
        ArrayList<SingleAdsInfo> cachedAdsInfos = new ArrayList<>();
        // Collects ads into a separate list so invalid ones can be removed from the real pools
        // while this copy is iterated.
        ArrayList<GameBaseWrapperAd> cachedAds = new ArrayList<>();

        for (Map.Entry<String, ArrayList<GameBaseWrapperAd>> entry : mAdsCacheMap.entrySet()) {
            ArrayList<GameBaseWrapperAd> singleAdCacheList = entry.getValue();
            if (!singleAdCacheList.isEmpty()) {
                cachedAds.addAll(singleAdCacheList);
            }
        }

        if (cachedAds.isEmpty()) {
            return cachedAdsInfos;
        }

        Iterator<GameBaseWrapperAd> iterator = cachedAds.iterator();
        while (iterator.hasNext()) {
            GameBaseWrapperAd ad = iterator.next();
            if (!isValidAd(ad)) {
                ad.destroy();
                iterator.remove();
                for (ArrayList<GameBaseWrapperAd> pool : mAdsCacheMap.values()) {
                    // ArrayList.remove drops the first equal entry in each pool, so the invalid ad
                    // leaves whichever pool held it.
                    pool.remove(ad);
                }
                continue;
            }

            if (ad.getSingletonType() == Singleton.SingletonType.NONE) {
                continue;
            }

            SingleAdsInfo singleAdsInfo = new SingleAdsInfo();
            singleAdsInfo.sampleClassName = ad.getSampleClassName();
            singleAdsInfo.cost = ad.getWeight();
            singleAdsInfo.placementId = ad.getPlacementId();
            singleAdsInfo.singletonType = ad.getSingletonType();
            cachedAdsInfos.add(singleAdsInfo);
        }

        return cachedAdsInfos;
    }

    /**
     * Takes from index 0, the highest weight after sorting; invalid ads popped on the way are
     * destroyed, so the result is null or a valid ad. Example: pool [expired w9, ready w7]
     * destroys the first and returns the second.
     */
    public synchronized GameBaseWrapperAd dequeueAd(StrategyType strategyType) {
        GameBaseWrapperAd ad = null;

        ArrayList<GameBaseWrapperAd> adCacheList = mAdsCacheMap.get(strategyType.name);
        if (adCacheList == null) {
            return null;
        }

        while (!adCacheList.isEmpty()) {
            ad = adCacheList.remove(0);
            if (ad == null) {
                continue;
            }

            if (isValidAd(ad)) {
                break;
            } else {
                ad.destroy();
                ad = null;
            }
        }
        return ad;
    }

    /**
     * Drops the pools without calling destroy on the ads they held.
     */
    public synchronized void clear() {
        mAdsCacheMap.clear();
    }

    /**
     * True when some pool holds a valid ad.
     */
    public synchronized boolean isCachedValidAds() {
        for (ArrayList<GameBaseWrapperAd> pool : mAdsCacheMap.values()) {
            if (hasValidAd(pool)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the given strategy's pool holds a valid ad.
     */
    public synchronized boolean isCachedValidAds(StrategyType strategyType) {
        return hasValidAd(mAdsCacheMap.get(strategyType.name));
    }

    /**
     * Only checks; unlike the sweeps it neither destroys nor removes invalid ads, and a missing
     * pool counts as holding none.
     */
    private boolean hasValidAd(ArrayList<GameBaseWrapperAd> pool) {
        if (pool != null) {
            for (GameBaseWrapperAd ad : pool) {
                if (isValidAd(ad)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks every pool destroying invalid ads and removes a pool's entry once it is empty, so a
     * later lookup for that strategy returns null.
     */
    private void removeInvalidAd() {
        Iterator<Map.Entry<String, ArrayList<GameBaseWrapperAd>>> entryIterator = mAdsCacheMap.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, ArrayList<GameBaseWrapperAd>> entry = entryIterator.next();
            ArrayList<GameBaseWrapperAd> adCacheList = entry.getValue();
            if (!adCacheList.isEmpty()) {
                Iterator<GameBaseWrapperAd> iterator = adCacheList.iterator();
                while (iterator.hasNext()) {
                    GameBaseWrapperAd cell = iterator.next();
                    if (!isValidAd(cell)) {
                        cell.destroy();
                        iterator.remove();
                    }
                }
            }

            if (adCacheList.isEmpty()) {
                entryIterator.remove();
            }
        }
    }

    // 排序加清除缓存广告
    private void sortCacheList(ArrayList<GameBaseWrapperAd> cacheList) {
        if (!cacheList.isEmpty() && cacheList.size() > 1) {
            Collections.sort(cacheList, new Comparator<GameBaseWrapperAd>() {
                @Override
                public int compare(GameBaseWrapperAd a, GameBaseWrapperAd b) {
                    // Weight descending; Collections.sort is stable, so an appended ad with the
                    // same weight as an existing one stays after it. Example: weights 5, 9, 7
                    // become 9, 7, 5.
                    return b.getWeight() - a.getWeight();//权重值降序排列
                }
            });
        }
        // Runs even when there was nothing to sort, so every enqueue into an existing pool sweeps
        // invalid ads.
        removeInvalidAd();
    }
}
