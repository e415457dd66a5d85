/*
 * Keeps one shared pool of loaded native ads, sorted by weight with the highest first.
 * enqueueNativeAd adds an ad and re-sorts the whole list. dequeueNativeAd takes ads from the
 * front, and destroys and drops each one that is unusable until it finds one that can be used. The
 * target pool size comes from cloud config when the singleton is built. isEnoughCache compares the
 * raw list size with that target, so entries not yet checked for validity also count.
 */
package org.galvalor.stark.game.ads.nativead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.openapi.NativeAd;

public class NativeAdCache {
    private static final String TAG = "Stark.Game.NativeAdCache";
    private static final boolean DEBUG = false;

    private List<NativeAd> nativeAds = new ArrayList<>();
    /**
     * Read once in the constructor and not updated anywhere else, so later config changes do not
     * reach this instance.
     */
    private int maxCacheAdCount;

    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance.
     */
    private static volatile NativeAdCache INSTANCE;

    private NativeAdCache() {
        maxCacheAdCount = StarkAdCloudProp.getInstance().getNativeCachePoolCount();
    }

    public static NativeAdCache getInstance() {
        if (INSTANCE == null) {
            synchronized (NativeAdCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NativeAdCache();
                }
            }
        }
        return INSTANCE;
    }

    public int getSize() {
        return nativeAds.size();
    }

    public boolean isEmpty() {
        return nativeAds.isEmpty();
    }

    private boolean isValidAd(NativeAd nativeAd) {
        // A null entry counts as invalid. An ad that has already recorded an impression is never
        // handed out again.
        return nativeAd != null && !nativeAd.isRecordedImpression() && !nativeAd.isDestroyed() && !nativeAd.isExpired();
    }

    public NativeAd dequeueNativeAd() {
        while (!nativeAds.isEmpty()) {
            // remove(0) yields the highest-weight entry because every enqueue leaves the list
            // sorted in descending order.
            NativeAd nativeAd = nativeAds.remove(0);
            if (nativeAd == null) {
                // Null entries are dropped without calling destroy on them.
                continue;
            }

            if (isValidAd(nativeAd)) {
                return nativeAd;
            }
            // native is used or expired or destroyed
            nativeAd.destroy();
        }
        return null;
    }

    public synchronized void enqueueNativeAd(NativeAd nativeAd) {
        nativeAds.add(nativeAd);
        sortCacheList();
    }

    public boolean isEnoughCache() {
        // Counts every entry, valid or not. For example, three expired ads with a target of 3
        // still count as enough.
        return nativeAds.size() >= maxCacheAdCount;
    }

    public synchronized void clear() {
        nativeAds.clear();
    }

    /**
     * True when the list holds at least one valid entry; invalid entries are only dropped when
     * dequeueing or in removeInvalidAd.
     */
    public synchronized boolean isCachedValidAds() {
        for (NativeAd nativeAd : nativeAds) {
            if (isValidAd(nativeAd)) {
                return true;
            }
        }
        return false;
    }

    /**
     * remove invalid native
     */
    public void removeInvalidAd() {
        if (nativeAds.isEmpty()) {
            return;
        }

        for (Iterator<NativeAd> it = nativeAds.iterator(); it.hasNext(); ) {
            NativeAd nativeAd = it.next();
            if (!isValidAd(nativeAd)) {
                nativeAd.destroy();
                it.remove();
            }
        }
    }

    private void sortCacheList() {
        if (nativeAds.size() > 1) {
            Collections.sort(nativeAds, new Comparator<NativeAd>() {
                @Override
                public int compare(NativeAd o1, NativeAd o2) {
                    // Sorts in descending order by weight. For o1 with weight 5 and o2 with weight
                    // 2, the result is 2 - 5 = -3, so o1 comes first. Collections.sort is stable,
                    // so ads with equal weights keep their insertion order.
                    return o2.getWeight() - o1.getWeight();
                }
            });
        }
    }

}
