/*
 * Holds loaded banner NativeAd objects in a process-wide singleton list kept sorted by descending
 * weight. BannerAdManager adds each loaded ad through enqueueBannerAd and takes the heaviest
 * usable one with dequeueBannerAd when showing. isCachedValidAds and isEnoughCache together decide
 * whether another load is needed. An ad counts as usable only while it is non-null, not destroyed,
 * not expired and has no recorded impression. Unusable ads found by dequeueBannerAd or
 * removeInvalidAd are destroyed as they are dropped.
 */
package org.galvalor.stark.game.ads.banner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.openapi.NativeAd;

public class BannerAdCache {

    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game." + BannerAdCache.class.getSimpleName();

    private static volatile BannerAdCache INSTANCE = null;

    /**
     * Target pool size, read from StarkAdCloudProp once when the singleton is built; later cloud
     * changes do not update it.
     */
    private int maxCacheAdCount;
    private List<NativeAd> mBannerAdCacheList = new ArrayList<>();

    private BannerAdCache() {
        maxCacheAdCount = StarkAdCloudProp.getInstance().getBannerCachePoolCount();
    }

    /**
     * Double-checked locking: the volatile field lets other threads see a fully built instance,
     * and the lock keeps a second instance from being created.
     */
    public static BannerAdCache getInstance() {
        if (INSTANCE == null) {
            synchronized (BannerAdCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BannerAdCache();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 缓存池中广告数量
     */
    public int getSize() {
        return mBannerAdCacheList.size();
    }

    /**
     * 缓存池是否为空
     */
    public boolean isEmpty() {
        return mBannerAdCacheList.isEmpty();
    }

    /**
     * 广告是否有效
     */
    private boolean isValidAd(NativeAd nativeAd) {
        return nativeAd != null && !nativeAd.isRecordedImpression() && !nativeAd.isDestroyed() && !nativeAd.isExpired();
    }

    /**
     * 获取一个有效广告
     */
    public synchronized NativeAd dequeueBannerAd() {
        // Takes from the head, which holds the highest weight after sorting, and destroys stale
        // ads as it passes them. For example, [expired w9, valid w5] destroys the first and
        // returns the w5 ad; the method returns null once the list runs out.
        NativeAd nativeAd = null;
        while (!mBannerAdCacheList.isEmpty()) {
            nativeAd = mBannerAdCacheList.remove(0);
            if (nativeAd == null) {
                continue;
            }
            if (isValidAd(nativeAd)) {
                return nativeAd;
            }
            nativeAd.destroy();
            nativeAd = null;
        }
        return null;
    }

    /**
     * 保存已经加载好的广告
     */
    public synchronized void enqueueBannerAd(NativeAd nativeAd) {
        mBannerAdCacheList.add(nativeAd);
        // Re-sorting after every insert keeps index 0 the heaviest ad, which is what
        // dequeueBannerAd takes.
        sortCacheList();
    }

    /**
     * 缓存池是否数量足够
     */
    public boolean isEnoughCache() {
        // With a pool count of 2 and one cached ad this is false, so BannerAdManager starts
        // another load. Invalid ads still count toward the size.
        return mBannerAdCacheList.size() >= maxCacheAdCount;
    }

    /**
     * 清空缓存池
     */
    public synchronized void clear() {
        // Drops the references without calling destroy on the removed ads.
        mBannerAdCacheList.clear();
    }

    /**
     * 是否有有效广告
     */
    public synchronized boolean isCachedValidAds() {
        for (NativeAd nativeAd : mBannerAdCacheList) {
            if (isValidAd(nativeAd)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 移除无效广告
     */
    public synchronized void removeInvalidAd() {
        if (!mBannerAdCacheList.isEmpty()) {
            Iterator<NativeAd> iterator = mBannerAdCacheList.iterator();
            while (iterator.hasNext()) {
                NativeAd nativeAd = iterator.next();
                if (!isValidAd(nativeAd)) {
                    nativeAd.destroy();
                    iterator.remove();
                }
            }
        }
    }

    private void sortCacheList() {
        if (mBannerAdCacheList.size() > 1) {
            Collections.sort(mBannerAdCacheList, new Comparator<NativeAd>() {
                @Override
                public int compare(NativeAd ad1, NativeAd ad2) {
                    // Sorts by descending weight: for weights 3 and 7, compare(3, 7) is 4, so the
                    // weight-7 ad comes first. Collections.sort is stable, so ads of equal weight
                    // keep their insertion order.
                    return ad2.getWeight() - ad1.getWeight();
                }
            });
        }
    }

}
