/*
 * Helpers for ad strategy lists and single-ad selection. One removes comma-separated strategy
 * entries that appear in an exclusion list. The other copies an ad wrapper's sample class, weight,
 * placement and singleton type into a SingleAdsInfo, but only when the wrapper comes from the "mp"
 * source and has a singleton type.
 */
package org.galvalor.stark.game.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;

public class AdStrategyUtils {
    private static final String TAG = "Stark.Game.AdStrategyUtils";
    private static final boolean DEBUG = false;

    /**
     * Whole strings are compared ignoring case, but single entries must match exactly, and each
     * kept entry gets a trailing comma: "a,b,c" minus "b" gives "a,c,", while "a" minus "A" gives
     * "".
     */
    public static String collisionForAdStrategy(String source, String exclude) {
        if(TextUtils.isEmpty(source)) return "";
        if(TextUtils.isEmpty(exclude)) return source;
        if(source.equalsIgnoreCase(exclude)) return "";
        StringBuilder sb = new StringBuilder();
        String[] sourceStrategies = source.split(",");
        String[] excludeStrategies = exclude.split(",");
        HashSet<String> set = new HashSet<>(Arrays.asList(excludeStrategies));
        for (String c : sourceStrategies) {
            if(!set.contains(c)) {
                sb.append(c).append(",");
            }
        }
        String results = sb.toString();
        return TextUtils.isEmpty(results) ? "" : results;
    }

    /**
     * Returns null unless the source tag is exactly "mp" and the singleton type is not NONE; the
     * argument must be non-null because its source tag is read first.
     */
    public static SingleAdsInfo filterSingleAd(GameBaseWrapperAd gameBaseWrapperAd) {
        SingleAdsInfo singleAdsInfo = null;
        if(gameBaseWrapperAd.getSourceTag().equals("mp")){
            Singleton.SingletonType type = gameBaseWrapperAd.getSingletonType();
            if(type != Singleton.SingletonType.NONE) {
                singleAdsInfo = new SingleAdsInfo();
                singleAdsInfo.sampleClassName = gameBaseWrapperAd.getSampleClassName();
                singleAdsInfo.cost = gameBaseWrapperAd.getWeight();
                singleAdsInfo.placementId = gameBaseWrapperAd.getPlacementId();
                singleAdsInfo.singletonType = gameBaseWrapperAd.getSingletonType();
            }
        }
        return singleAdsInfo;
    }
}
