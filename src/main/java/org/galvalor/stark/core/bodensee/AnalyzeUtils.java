/*
 * Builds per-ad statistic fields and shares them between ad events through a cache keyed by event
 * name. putAnalyzeData is the entry point. With id 5 it looks the ad up in NativeAdCache2, runs
 * the analyzer registered for the ad's sample class name, caches the result and writes all five
 * fields into the bundle. With any other id it copies only advertiser and package from the cache.
 * For a given key the id-5 call must therefore come before any read, or the reads add nothing.
 */
package org.galvalor.stark.core.bodensee;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ConcurrentHashMap;

import org.galvalor.stark.common.Preconditions;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;

public class AnalyzeUtils {
    /**
     * Static and concurrent, so entries outlive any one event and can be read or removed from
     * several threads. An entry is added only by an id-5 call and dropped only by a consuming
     * read.
     */
    private static final ConcurrentHashMap<String, AnalyzeData> analyzeCache
            = new ConcurrentHashMap<>();

    /**
     * Use this param to save analyze data on cache
     */
    public static void putAnalyzeData(String key, Bundle param, int eventId) {
        // An empty key, as the no-argument event constructors give, turns every call into a no-op.
        if (TextUtils.isEmpty(key) || null == param) {
            return;
        }
        // 5 analyzes the ad and caches the result; 15 reads the cached data, any other id consumes it
        if (eventId != 5) {
            if (analyzeCache.containsKey(key)) {
                // Example: with key k cached, id 15 copies advertiser and pkg and keeps the entry,
                // while id 25 copies them and removes it, so a later read of k adds nothing.
                fillBasicBundle(param, eventId == 15 ? analyzeCache.get(key) : analyzeCache.remove(key));
            }
            return;
        }
        BaseStaticNativeAd ad = NativeAdCache2.get(key);
        // With no cached ad nothing is analyzed and the bundle is left as it was.
        if (ad == null) {
            return;
        }
        Object adClz = ad.getNetWorkNativeAd();
        String sampleClassName = ad.sampleClassName;
        AnalyzeData data = AnalyzeUtils.analyze(param, adClz, sampleClassName);
        // A failed analysis is not cached, so later reads for this key find no entry; fillBundle
        // then skips as well.
        if (data != null) {
            analyzeCache.put(key, data);
        }
        fillBundle(param, data);
    }

    /**
     * Use this method to generate an analyze data object which contain the statistic params
     */
    public static AnalyzeData analyze(Bundle param, Object adObject, String tag) {
        if (null == adObject || null == param || tag.isEmpty()) {
            return null;
        }
        // The analyzer class is chosen by the tag; a tag with no registered class gives no
        // analyzer and so a null result.
        Class<? extends BaseAnalyze> clz = BaseAnalyze.canAnalyzeCache.get(tag);
        BaseAnalyze analyzer = createAnalyzer(clz);
        if (analyzer != null) {
            try {
                // Any Throwable from the analyzer, errors included, is swallowed and turned into a
                // null result.
                return analyzer.analyzeAd(param, adObject);
            } catch (Throwable ignore) {
            }
        }
        return null;
    }

    /**
     * fill analyze data as bundle
     */
    private static void fillBundle(Bundle mapBundle, AnalyzeData data) {
        if (mapBundle == null || data == null) {
            return;
        }
        mapBundle.putString("advertiser_s", data.advertiser);
        mapBundle.putString("pkg_s", data.pkg);
        mapBundle.putString("bid_price_s", data.bid_price);
        mapBundle.putString("charge_price_s", data.charge_price);
        // An empty type is reported as the literal string NULL rather than left empty.
        mapBundle.putString("type_s", TextUtils.isEmpty(data.type)
                ? "NULL" : data.type);
    }

    /**
     * Reads copy only advertiser and pkg; prices and type are written only by the analyzing call.
     */
    private static void fillBasicBundle(Bundle mapBundle, AnalyzeData data) {
        if (mapBundle == null || data == null) {
            return;
        }
        mapBundle.putString("advertiser_s", data.advertiser);
        mapBundle.putString("pkg_s", data.pkg);
    }

    private static BaseAnalyze createAnalyzer(@Nullable Class<? extends BaseAnalyze> clz) {
        if (clz == null) {
            return null;
        }
        // Any reflective failure, such as a missing no-argument constructor, gives null instead of
        // propagating.
        try {
            return instantiateAnalyzer(clz);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static BaseAnalyze instantiateAnalyzer(@NonNull Class<? extends BaseAnalyze> clz)
            throws IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        Preconditions.checkNotNull(clz);
        // A null parameter-type array selects the no-argument constructor, and setAccessible lets
        // a private one be used.
        Constructor ctr = clz.getDeclaredConstructor((Class[]) null);
        ctr.setAccessible(true);
        return (BaseAnalyze) ctr.newInstance();
    }
}
