/*
 * Decides whether a new ad offer clashes with loaded ads that declare a singleton mode.
 * toSingleAdsInfos reduces loaded wrappers to records of class name, weight, placement id and
 * singleton type, skipping type NONE. hasSingletonConflict then tests an offer against those
 * records.
 */
package org.galvalor.stark.core.util;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.core.strategy.model.AdOffer;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

public class SingletonAdsUtils {

    /**
     * A SINGLETON record blocks an offer of the same sample class when its cost is at least the
     * offer's weight. A SINGLETON_SAME_PID record blocks the same class on the same placement at
     * any weight. A loaded SINGLETON ad of class X with cost 5 blocks an X offer of weight 5 but
     * not one of weight 6.
     */
    public static boolean hasSingletonConflict(List<SingleAdsInfo> singleAdsInfos, AdOffer adOffer) {
        if (null == singleAdsInfos || singleAdsInfos.isEmpty()) {
            return false;
        }
        for (SingleAdsInfo item : singleAdsInfos) {
            if (item.singletonType == Singleton.SingletonType.SINGLETON) {
                if (item.sampleClassName.equals(adOffer.getSampleClassName()) && item.cost >= adOffer.getWeight()) {
                    return true;
                }
            } else if (item.singletonType == Singleton.SingletonType.SINGLETON_SAME_PID) {
                if (item.sampleClassName.equals(adOffer.getSampleClassName()) && item.placementId.equals(adOffer.getPlacementId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据广告列表生成单例状态信息，列表为空时返回null
     */
    public static ArrayList<SingleAdsInfo> toSingleAdsInfos(ArrayList<BaseStaticaAdsWrapper> loadedAds) {
        // Returns null for null or empty input, but an empty list when every ad has type NONE;
        // hasSingletonConflict treats both as no conflict.
        if (null == loadedAds || loadedAds.isEmpty()) {
            return null;
        }
        ArrayList<SingleAdsInfo> singleAdsInfos = new ArrayList<>();
        for (BaseStaticaAdsWrapper item : loadedAds) {
            Singleton.SingletonType type = item.getSingletonType();
            if (type != Singleton.SingletonType.NONE) {
                SingleAdsInfo info = new SingleAdsInfo();
                info.sampleClassName = item.getSampleClassName();
                // The wrapper's weight is stored as cost, which hasSingletonConflict compares with
                // the offer's weight.
                info.cost = item.getWeight();
                info.placementId = item.getPlacementId();
                info.singletonType = type;
                singleAdsInfos.add(info);
            }
        }
        return singleAdsInfos;
    }
}
