/*
 * Turns an ad strategy JSON response into an AdResult that holds placement info for each requested
 * placement. parser reads the OkHttp body and hands it to parseResponse, which offline callers
 * also use with a string they have already loaded. The top-level status fields are always copied.
 * Only a result of 1 leads on to the "data" object, where each placement's "adorder" becomes
 * groups of AdOffer and each offer's "res" becomes a NativeElement list. The helpers are static
 * and share no state; the only instance state is the placement list fixed at construction.
 */
package org.galvalor.stark.core.loader;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.network.LoadResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvalor.stark.core.strategy.model.AdOffer;
import org.galvalor.stark.core.strategy.model.AdPlacementInfo;
import org.galvalor.stark.core.strategy.model.AdResult;
import org.galvalor.stark.core.strategy.model.NativeElement;
import org.galvalor.stark.core.util.JsonListUtils;
import org.galvalor.stark.openapi.StarkAdType;

import common.http.ResponseParser;

public class AdResponseParser extends ResponseParser<AdResult> {
    /**
     * Placements given to the constructor. They decide which keys of the "data" object are read,
     * so keys not listed here are ignored.
     */
    private List<String> placementIds;

    public AdResponseParser(String... placements) {
        placementIds = JsonListUtils.toArrayList(placements);
    }

    @Override
    public LoadResult<AdResult> parser(Response response) {
        String body = null;
        try {
            // An IOException while reading leaves body null, which parseResponse turns into a
            // LoadResult with no data instead of throwing.
            body = response.body().string();
        } catch (IOException e) {
        }

        // Responses read over the network are tagged with trigger "3". Offline callers pass their
        // own trigger to parseResponse.
        return parseResponse(placementIds, body, "3");
    }

    /**
     * Returns a LoadResult whose data is null when the string is empty or is not a JSON object.
     * Otherwise the data is an AdResult that always carries result, code, msg and logId, and
     * placement info is filled only when result is 1.
     */
    public static LoadResult<AdResult> parseResponse(List<String> requestedPositions, String adStrategyJsonStr, String trigger) {
        if (TextUtils.isEmpty(adStrategyJsonStr)) {
            return new LoadResult<>(null);
        }

        JSONObject data = null;
        try {
            data = new JSONObject(adStrategyJsonStr);
        } catch (JSONException e) {
            return new LoadResult<>(null);
        }

        // The opt getters give 0 or an empty string for absent fields, so a missing "result" reads
        // as 0 and stops the parse below.
        int result = data.optInt("result");
        int code = data.optInt("code");
        String msg = data.optString("msg");
        String logId = data.optString("logId");

        AdResult adResult = new AdResult();
        adResult.setResult(result);
        adResult.setCode(code);
        adResult.setMsg(msg);
        adResult.setLogId(logId);

        // Any result other than 1 returns the status fields alone, with no placement entries, so
        // callers can still read code and msg.
        if (result != 1) {
            return new LoadResult<>(adResult);
        }

        JSONObject object = data.optJSONObject("data");
        String requestId = object.optString("requestId");

        if (requestedPositions != null && requestedPositions.size() > 0) {
            // Each requested placement is put into the result even when "data" has no object for
            // it. In that case buildPlacement returns null, and null is what gets stored under
            // that key.
            for (String placement : requestedPositions) {
                AdPlacementInfo info = buildPlacement(placement, object.optJSONObject(placement), requestId, trigger);
                adResult.putPlacementInfo(placement, info);
            }
        }

        return new LoadResult<>(adResult);
    }

    /**
     * Builds one placement from its JSON object, or returns null when the id is empty or the
     * object is absent. When the server sends a non-zero resCode or an empty "adorder", the result
     * carries a non-null error instead of offers.
     */
    private static AdPlacementInfo buildPlacement(String placementId, JSONObject jsonInfo, String requestId, String trigger) {
        if (TextUtils.isEmpty(placementId) || jsonInfo == null) {
            return null;
        }

        // Taken once, so every offer of this placement shares the same update time.
        long updateTime = System.currentTimeMillis();

        AdPlacementInfo placementInfo = new AdPlacementInfo(placementId);
        placementInfo.setUpdateTime(updateTime);
        placementInfo.setRequestId(requestId);
        placementInfo.setTrigger(trigger);

        String polarisStrategyId = jsonInfo.optString("polarisStrategyId");
        placementInfo.setPolarisStrategyId(polarisStrategyId);

        String strategyId = jsonInfo.optString("strategyId");
        placementInfo.setStrategyId(strategyId);

        // 获取到的是秒，转成毫秒
        long interval = jsonInfo.optLong("interval") * 1000;
        // For example, an "interval" of 30 becomes 30000 ms, and a missing value gives 0.
        placementInfo.setInterval(interval);

        // A missing "resCode" defaults to "0", which counts as success.
        String code = jsonInfo.optString("resCode", "0");
        if (!"0".equals(code)) {  // 存在错误码
            String resMsg = jsonInfo.optString("resMsg");
            // On an error the placement keeps the ids, trigger and interval set above, but gets no
            // offers.
            placementInfo.error = new ResCode(code, resMsg);
            return placementInfo;
        }

        JSONArray adorder = jsonInfo.optJSONArray("adorder");
        if (adorder == null || adorder.length() == 0) {
            // 广告源为空的情况
            placementInfo.error = new ResCode("3202");
            return placementInfo;
        }

        // "adorder" is an array of groups, and each group is an array of offers. Group and item
        // indexes are 1-based and follow array positions, so an empty group is skipped without
        // renumbering: [[a,b],[],[c]] gives a(1,1), b(1,2) and c(3,1).
        for (int i = 0; i < adorder.length(); i++) {
            JSONArray sublist = adorder.optJSONArray(i);
            if (sublist == null || sublist.length() == 0) {
                continue;
            }

            List<AdOffer> offerList = new ArrayList<>();

            for (int j = 0; j < sublist.length(); j++) {
                JSONObject item = sublist.optJSONObject(j);

                AdOffer offer = parseAdItem(item, updateTime,
                        i + 1,  // group_index
                        j + 1); // item_index

                offerList.add(offer);
            }

            placementInfo.addAdOffers(offerList);
        }

        return placementInfo;
    }

    /**
     * Maps one offer object to an AdOffer. Returns null when the object is absent, "adId" is
     * empty, "cData" (the payload) is empty, or the source type is "2" with no "cName". Source
     * type "1" always gets the fixed adapter class below and ignores "cName".
     */
    private static AdOffer parseAdItem(JSONObject item, long timeModified, int groupIndex, int itemIndex) {
        if (item == null) {
            return null;
        }

        String adId = item.optString("adId");
        if (TextUtils.isEmpty(adId)) {
            return null;
        }

        AdOffer offer = new AdOffer();

        String adType = item.optString("stype");
        String payload = item.optString("cData");

        if (TextUtils.isEmpty(payload)) {
            return null;
        }

        String className;
        if ("1".equals(adType)) {
            className = "org.galvalor.stark.athena.adapter.AthenaNative";
        } else {
            className = item.optString("cName");
        }

        // Only type "2" requires a class name here. Types other than "1" and "2" pass through even
        // with an empty "cName".
        if (TextUtils.isEmpty(className) && "2".equals(adType)) {
            return null;
        }

        // 这里只对athena上捞的广告做时间校准
        if ("1".equals(adType)) {
            // Only type "1" offers are stamped with the current time as their fetch time.
            offer.setFetchTime(System.currentTimeMillis());
        }

        JSONArray clickTrack = item.optJSONArray("clickTrack");
        JSONArray viewTrack = item.optJSONArray("viewTrack");
        JSONArray eTrack = item.optJSONArray("eTrack");

        String downloadUrl = item.optString("downloadUrl");
        String clickUrl = item.optString("clickUrl");
        String deepLink = item.optString("deepLink");
        String pkg = item.optString("pkgname");
        String contentType = item.optString("contentType");
        String bucket = item.optString("bucketId");
        String cost = item.optString("cost");
        // A "cost" that is missing or is not a plain integer, such as "1.5", leaves the cost at 0.
        int adCost = 0;
        try {
            adCost = Integer.parseInt(cost);
        } catch (Exception e) {
        }
        // The ad type comes from "ad_type" inside the payload JSON. If the payload is not a JSON
        // object, the unknown-type key stays; a valid payload without "ad_type" yields an empty
        // string.
        String stype = StarkAdType.TYPE_UNKNOW.mKey;
        try {
            JSONObject jsonObject = new JSONObject(payload);
            stype = jsonObject.optString("ad_type");
        } catch (JSONException e) {
        }
        JSONArray res = item.optJSONArray("res");

        // Converts seconds to milliseconds, as with interval: 600 becomes 600000, and an absent
        // value gives 0.
        long expireTime = item.optLong("expireTime") * 1000;
        offer.setExpireTime(expireTime);
        offer.setSourceType(adType);
        offer.setPayload(payload);
        offer.setClassName(className);
        // The class name and payload are stored both as separate fields and together as adapter
        // info.
        offer.setAdapterInfo(className, payload);
        offer.setClickTrackUrls(JsonListUtils.jsonArrayToStringList(clickTrack));
        offer.setViewTrackUrls(JsonListUtils.jsonArrayToStringList(viewTrack));
        offer.setETrackUrls(JsonListUtils.jsonArrayToStringList(eTrack));

        offer.setDownloadUrl(downloadUrl);
        offer.setClickUrl(clickUrl);
        offer.setDeepLink(deepLink);
        offer.setPackageName(pkg);
        offer.setAdId(adId);
        offer.setBucketId(bucket);
        offer.setContentType(contentType);
        offer.setAdType(stype);
        // Gets null when "res" is absent or empty.
        offer.setNativeElements(parseNativeElements(res));
        offer.setUpdateTime(timeModified);
        offer.setGroupIndex(groupIndex);
        offer.setItemIndex(itemIndex);
        offer.setCost(adCost);

        return offer;
    }

    /**
     * Returns null for a null or empty array. Otherwise it returns one NativeElement per entry, in
     * array order, filled from id, label, desc, icon, cta and adchoice plus any sub-items.
     */
    public static List<NativeElement> parseNativeElements(JSONArray elements) {
        if (elements == null || elements.length() == 0) {
            return null;
        }

        List<NativeElement> elementsList = new ArrayList<>();
        for (int i = 0; i < elements.length(); i++) {
            JSONObject elementObject = elements.optJSONObject(i);
            NativeElement newElement = new NativeElement();

            long elementId = elementObject.optLong("id");
            String type = elementObject.optString("label");
            String desc = elementObject.optString("desc");
            String icon = elementObject.optString("icon");
            String cta = elementObject.optString("cta");
            String optOutUrl = elementObject.optString("adchoice");
            parseElementItems(newElement, elementObject);

            newElement.setId(elementId);
            newElement.setLabel(type);
            newElement.setDesc(desc);
            newElement.setIcon(icon);
            newElement.setCta(cta);
            newElement.setAdChoice(optOutUrl);

            elementsList.add(newElement);
        }

        return elementsList;
    }

    /**
     * Adds sub-items from the element's "items" field, which is read as text and then parsed again
     * as a JSON array. An empty value, a parse failure or an empty array leaves the element
     * unchanged, and entries that are not objects are skipped.
     */
    private static void parseElementItems(NativeElement elements, JSONObject object) {
        if (elements == null || object == null) {
            return;
        }
        String itemsString = object.optString("items");
        if (TextUtils.isEmpty(itemsString)) {
            return;
        }

        JSONArray itemArray = null;
        try {
            itemArray = new JSONArray(itemsString);
        } catch (JSONException e) {
        }

        if (itemArray == null || itemArray.length() == 0) {
            return;
        }

        for (int i = 0; i < itemArray.length(); i++) {
            JSONObject objectItem = itemArray.optJSONObject(i);
            if (objectItem != null) {
                NativeElement.Item item = new NativeElement.Item();
                item.setType(objectItem.optString("type"));
                // The item id is read under the key "itmeId"; an absent key gives 0.
                item.setItemId(objectItem.optLong("itmeId"));
                item.setContent(objectItem.optString("content"));
                elements.addItem(item);
            }
        }
    }
}
