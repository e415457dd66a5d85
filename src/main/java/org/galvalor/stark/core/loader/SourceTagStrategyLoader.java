/*
 * Builds placement strategies locally from source tag strings, one string per placement, instead
 * of from a server response. Each string is a comma-separated list of "tag:id" pairs. Each pair
 * whose tag maps to an adapter class through StarkClassNameManager becomes its own one-offer
 * group, in list order. getStrategies always returns null, so results come only from
 * loadFromSourceTags.
 */
package org.galvalor.stark.core.loader;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galvalor.stark.core.strategy.model.AdOffer;
import org.galvalor.stark.core.strategy.model.AdPlacementInfo;
import org.galvalor.stark.openapi.StarkClassNameManager;

public class SourceTagStrategyLoader extends AdActivityProvider {
    protected static String cacheTag = "";
    private static volatile SourceTagStrategyLoader instance;
    private final String itemSeparator = ",";
    private final String fieldSeparator = ":";
    private final String zeroCode = "0";
    private final String athenaTag = "ath";

    private SourceTagStrategyLoader() {}

    public static SourceTagStrategyLoader getInstance() {
        if (instance == null) {
            synchronized (SourceTagStrategyLoader.class) {
                if (instance == null) {
                    instance = new SourceTagStrategyLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a null or empty map. Otherwise it returns one entry per placement that
     * buildFromSourceTag accepts, and all offers share the one timestamp taken here.
     */
    public Map<String, AdPlacementInfo> loadFromSourceTags( Context context,  String requestId,  Map<String, String> sourceTags) {
        if (sourceTags == null || sourceTags.size() == 0) {
            return null;
        }
        Map<String, AdPlacementInfo> ret = new HashMap<>();
        long modifyTimestamp = System.currentTimeMillis();
        for (Map.Entry<String, String> entry : sourceTags.entrySet()) {
            String placementId = entry.getKey();
            String sourceTagString = entry.getValue();
            AdPlacementInfo placementInfo = buildFromSourceTag(context, placementId, requestId, sourceTagString, modifyTimestamp);

            if (placementInfo == null) {
                continue;
            }

            ret.put(placementId, placementInfo);
        }

        return ret;
    }

    private AdPlacementInfo buildFromSourceTag( Context context,  String placementId,  String requestId,  String sourceString,  long modifyTimestamp) {
        // A null context or an empty placement id or request id leaves the placement out of the
        // result entirely.
        if (context == null || TextUtils.isEmpty(placementId) || TextUtils.isEmpty(requestId)) {
            return null;
        }

        AdPlacementInfo info = new AdPlacementInfo(placementId);
        info.setRequestId(requestId);
        info.setTrigger("0");
        // The placement starts with error 3207 and keeps it unless at least one pair yields an
        // offer. An empty or fully unusable string therefore still returns an entry.
        ResCode fillFailure = new ResCode("3207");
        info.error = fillFailure;

        if (TextUtils.isEmpty(sourceString)) {
            return info;
        }
        
        String[] items = sourceString.split(itemSeparator);
        if (items.length == 0) {
            return info;
        }

        int groupIndex = 0;
        for (String item : items) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }

            String[] fields = item.split(fieldSeparator);
            // Skips pairs that do not split into exactly two non-empty fields, such as "x:1:2" or
            // ":5".
            if (fields.length != 2 || TextUtils.isEmpty(fields[0]) || TextUtils.isEmpty(fields[1])) {
                continue;
            }
            String sourceTag = fields[0];
            // replaceAll removes every "0" in the tag, not just the last one: "x0" becomes "x" and
            // "x0y0" becomes "xy". Tags that do not end in "0" are left unchanged.
            if (sourceTag.endsWith(zeroCode)) {
                sourceTag = sourceTag.replaceAll(zeroCode, "");
            }
            String className = StarkClassNameManager.getClassNameBySourceTag(context, sourceTag);
            // A tag with no known class skips the pair without using up a group index.
            if (TextUtils.isEmpty(className)) {
                continue;
            }

            List<AdOffer> adOfferList = new ArrayList<>();
            AdOffer adOffer = new AdOffer();
            // Only the "ath" tag, in any case, gives source type "1". Every other tag gives "2".
            adOffer.setSourceType(sourceTag.equalsIgnoreCase(athenaTag) ? "1" : "2");
            // Groups are numbered 1, 2, 3 over accepted pairs only, and each group holds a single
            // offer at item index 1.
            adOffer.setGroupIndex(++groupIndex);
            adOffer.setItemIndex(1);
            adOffer.setUpdateTime(modifyTimestamp);
            adOffer.setClassName(className);
          
            // The id after the colon becomes the payload, so "x:123" gives {"ad_pid": "123"}.
            String adPayload = "{\"ad_pid\": \"" + fields[1] + "\"}";
            adOffer.setPayload(adPayload);
            adOffer.setAdapterInfo(className, adPayload);

            adOfferList.add(adOffer);

            info.addAdOffers(adOfferList);
            // Clearing the error whenever an offer is added marks the placement as filled.
            info.error = null;
        }

        return info;
    }

    @Override
    public Map<String, AdPlacementInfo> getStrategies( Context context,  String trigger,  String... placementKeys) {
        return null;
    }
}
