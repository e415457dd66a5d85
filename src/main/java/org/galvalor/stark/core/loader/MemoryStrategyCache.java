/*
 * In-process strategy cache with two separate LRU maps, one for normal and one for advanced
 * placement info, both keyed by placement id. Reads copy the hits into a new map, but the map
 * holds the cached objects themselves. Reads also stamp trigger and request id onto those objects,
 * so later reads see the changes. Normal reads depend on the advanced strategy switch and advanced
 * reads do not. isValid links the two maps by dropping the advanced entry before checking the
 * normal one.
 */
package org.galvalor.stark.core.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.strategy.model.AdPlacementInfo;

public class MemoryStrategyCache extends AdActivityProvider {
    protected static String cacheTag = "";
    private static volatile MemoryStrategyCache instance;
    /**
     * Because sizeOf counts each entry as 1, the capacity of 32 means at most 32 placements.
     * Putting a 33rd evicts the least recently used one.
     */
    private final LruCache<String, AdPlacementInfo> memoryCache = new LruCache<String, AdPlacementInfo>(32) {
        @Override
        protected int sizeOf( String key,  AdPlacementInfo value) {
            return entrySize(key, value);
        }

        protected int entrySize( String key,  AdPlacementInfo value) {
            return 1;
        }
    };

    /**
     * 用于存储增强版的本地缓存策略信息.
     */
    private final LruCache<String, AdPlacementInfo> advancedCache = new LruCache<String, AdPlacementInfo>(32) {
        @Override
        protected int sizeOf( String key,  AdPlacementInfo value) {
            return entrySize(key, value);
        }

        protected int entrySize( String key,  AdPlacementInfo value) {
            return 1;
        }
    };

    public static MemoryStrategyCache getInstance() {
        if (instance == null) {
            synchronized (MemoryStrategyCache.class) {
                if (instance == null) {
                    instance = new MemoryStrategyCache();
                }
            }
        }

        return instance;
    }

    private MemoryStrategyCache() {}
    
    @Override
    public Map<String, AdPlacementInfo> getStrategies( Context context,  String trigger,  String... placementKeys) {
        return getFromCache(trigger, placementKeys, memoryCache); // 获取普通策略
    }

    @Override
    public Map<String, AdPlacementInfo> getAdvancedStrategies( Context context, String trigger, String... placementKeys) {
        // Passes an empty trigger, so advanced hits keep their stored request id and only have
        // their trigger set to "1".
        return filterFromCache("", placementKeys, advancedCache, true);
    }

    @Override
    public void putStrategy( Context context,  String placement,  AdPlacementInfo info) {
        memoryCache.put(placement, info);
    }

    @Override
    public void putStrategies( Context context,  Map<String, AdPlacementInfo> placements) {
        if (placements == null || placements.size() == 0) {
            return;
        }
        
        for (Map.Entry<String, AdPlacementInfo> entry : placements.entrySet()) {
            // LruCache rejects null values, so a null entry is taken as a request to drop that
            // placement.
            if (entry.getValue() == null) {
                memoryCache.remove(entry.getKey());
                continue;
            }
            memoryCache.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void putAdvancedStrategy(Context context, String placement, AdPlacementInfo newPlacementInfo) {
        advancedCache.put(placement, newPlacementInfo);
    }

    @Override
    public void putAdvancedStrategies(Context context, Map<String, AdPlacementInfo> placements) {
        if (placements == null || placements.size() == 0) {
            return;
        }

        for (Map.Entry<String, AdPlacementInfo> entry : placements.entrySet()) {
            if (entry.getValue() == null) {
                advancedCache.remove(entry.getKey());
                continue;
            }

            advancedCache.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public boolean isValid( Context context,  String placementKey,  String requestId) {
        // Checking a placement always discards its advanced entry first, whatever the answer. The
        // result depends only on the normal entry and its isValid check against the request id.
        advancedCache.remove(placementKey);

        AdPlacementInfo placement = memoryCache.get(placementKey);
        return placement != null && placement.isValid(requestId);
    }

    private Map<String, AdPlacementInfo> getFromCache( String trigger, String placementKeys[],  LruCache<String, AdPlacementInfo> cache) {
        return filterFromCache(trigger, placementKeys, cache, false);
    }

    /**
     * 从相关缓存中获取策略.
     *
     * 在 {@param isAdvanced} 为 true 时不检查增强版是否开启.
     *
     * @param cache         保存相关缓存的 LruCache
     * @param isAdvanced    表示该 cache 是否为增强版 cache
     * @return key 为 {@param placementKeys} 中的广告位，Value为缓存中存在的策略信息
     */
    private Map<String, AdPlacementInfo> filterFromCache( String trigger,
                                                          String placementKeys[],
                                                          LruCache<String, AdPlacementInfo> cache,
                                                          boolean isAdvanced) {
        // 没有打开增强版或传入错误的Cache，则直接返回null
        if ((!isAdvanced && !StarkRemoteConfig.isAdvancedStrategyOn())
                || placementKeys == null || placementKeys.length == 0 || cache == null) {
            return null;
        }

        // Only hits go into the result, so the map can be smaller than placementKeys or empty.
        // Null is returned only for the gated or invalid-input cases above.
        Map<String, AdPlacementInfo> result = new HashMap<>();
        for (String placementKey : placementKeys) {
            AdPlacementInfo placementInfo = cache.get(placementKey);
            if (placementInfo == null) {
                cache.remove(placementKey);
                continue;
            }

            // trigger 非空时写入策略
            if (!TextUtils.isEmpty(trigger)) {
                // This changes the cached object itself. For example, trigger "abc" makes later
                // reads of this entry report request id "abc".
                placementInfo.setRequestId(trigger);
            }
            placementInfo.setTrigger("1");

            result.put(placementKey, placementInfo);
        }

        return result;
    }
}
