/*
 * Holds one ad source as parsers fill it in and adapters read it. Several setter and getter pairs
 * write or read the same field under different names, so a value set through one alias is seen
 * through all of them. Some values are derived on read: the short class name, the network
 * placement id parsed from the class data, and expiry from the creation time and lifetime. The
 * StarkAdType matching the type key and the creatives turned back into JSON are also computed on
 * demand.
 */
package org.galvalor.stark.core.strategy.model;

import android.text.TextUtils;

import org.galvalor.stark.openapi.StarkAdType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad source of a placement's strategy: the adapter to load it with, its data, its place in
 * the echelons, its expiry, its trackings and, for house offers, its creatives.
 */
public class AdOffer {
    /**
     * Also returned by getId.
     */
    private String adId;
    private String sourceType;
    /**
     * Matched against each StarkAdType key by getStarkAdType.
     */
    private String adType;
    private String className;
    /**
     * JSON text for the adapter; getPlacementId reads "ad_pid" from it, and getExtra returns it
     * whole.
     */
    private String classData;
    /**
     * Which echelon the offer belongs to and its place within it; also written by setGroupIndex
     * and setItemIndex.
     */
    private int echelonLevel;
    private int indexInEchelon;
    /**
     * Set by setCost or setWeight and read back as both weight and priority.
     */
    private int weight;
    /**
     * A lifetime in ms counted from createdTimeInMS, not an absolute time.
     */
    private long expiredTime;
    private long createdTimeInMS;
    private long offerCreatedTimeInMS;
    private long fetchTime;
    /**
     * The three tracking lists start empty and their setters copy through list(), so they are
     * never null.
     */
    private ArrayList<String> clickTrackings = new ArrayList<>();
    private ArrayList<String> impressionTrackings = new ArrayList<>();
    private ArrayList<String> noFillingTrackings = new ArrayList<>();
    private String downloadUrl;
    private String clickUrl;
    private String deepLink;
    private String packageName;
    private String contentType;
    private String bucketId;
    private List<NativeElement> nativeElements;

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public String getId() {
        return adId;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceType() {
        return sourceType;
    }

    /** A house offer, served by the Athena adapter. */
    public boolean isOffer() {
        // Only the exact string "1" counts; any other value, or null, is not an offer.
        return "1".equals(sourceType);
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdType() {
        return adType;
    }

    /** The StarkAdType whose key is adType; TYPE_UNKNOW when none matches. */
    public StarkAdType getStarkAdType() {
        for (StarkAdType type : StarkAdType.values()) {
            // Enum constants are tried in declaration order, and the first key equal to adType
            // wins.
            if (type.mKey.equals(adType)) {
                return type;
            }
        }
        return StarkAdType.TYPE_UNKNOW;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setPayload(String payload) {
        this.classData = payload;
    }

    public void setClassData(String classData) {
        this.classData = classData;
    }

    public String getClassData() {
        return classData;
    }

    public void setAdapterInfo(String className, String classData) {
        this.className = className;
        this.classData = classData;
    }

    public void setClassInfo(String className, String classData) {
        setAdapterInfo(className, classData);
    }

    /** The class name after its last '.', never null. */
    public String getSampleClassName() {
        if (className == null) {
            return "";
        }
        // Example: "a.b.FooAdapter" gives "FooAdapter"; with no dot, lastIndexOf gives -1, so the
        // whole name is returned.
        return className.substring(className.lastIndexOf('.') + 1);
    }

    public String getSourceKey() {
        return getSampleClassName();
    }

    /** The network's placement id, "ad_pid" in the class data; "" when absent. */
    public String getPlacementId() {
        if (TextUtils.isEmpty(classData)) {
            return "";
        }
        try {
            // Example: {"ad_pid":"123"} gives "123". A missing key gives "" from optString, and
            // text that is not a JSON object gives "" from the catch.
            return new JSONObject(classData).optString("ad_pid");
        } catch (JSONException e) {
            return "";
        }
    }

    public void setGroupIndex(int groupIndex) {
        this.echelonLevel = groupIndex;
    }

    public void setEchelonLevel(int echelonLevel) {
        this.echelonLevel = echelonLevel;
    }

    public int getEchelonLevel() {
        return echelonLevel;
    }

    public void setItemIndex(int itemIndex) {
        this.indexInEchelon = itemIndex;
    }

    public void setIndexInEchelon(int indexInEchelon) {
        this.indexInEchelon = indexInEchelon;
    }

    public int getIndexInEchelon() {
        return indexInEchelon;
    }

    public void setCost(int cost) {
        this.weight = cost;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }

    public int getPriority() {
        return weight;
    }

    /** How long the offer stays good after its creation, in ms; 0 never expires. */
    public void setExpireTime(long expireTime) {
        this.expiredTime = expireTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public boolean isExpired() {
        // Example: with lifetime 60000, an offer created 60000 ms ago is still good, since the
        // test is strictly greater; one created 60001 ms ago is expired. A lifetime of 0 or below
        // never expires.
        return expiredTime > 0 && System.currentTimeMillis() - createdTimeInMS > expiredTime;
    }

    public void setUpdateTime(long updateTime) {
        this.createdTimeInMS = updateTime;
    }

    public void setCreatedTimeInMS(long createdTimeInMS) {
        this.createdTimeInMS = createdTimeInMS;
    }

    public long getCreatedTimeInMS() {
        return createdTimeInMS;
    }

    public void setOfferCreatedTimeInMS(long offerCreatedTimeInMS) {
        this.offerCreatedTimeInMS = offerCreatedTimeInMS;
    }

    public long getOfferCreatedTimeInMS() {
        return offerCreatedTimeInMS;
    }

    public void setFetchTime(long fetchTime) {
        this.fetchTime = fetchTime;
    }

    public long getFetchTime() {
        return fetchTime;
    }

    private static ArrayList<String> list(List<String> urls) {
        // Copies the caller's list, so later changes to it do not reach this offer, and turns null
        // into an empty list.
        return urls == null ? new ArrayList<String>() : new ArrayList<>(urls);
    }

    public void setClickTrackUrls(List<String> urls) {
        clickTrackings = list(urls);
    }

    public void setClickTrackings(List<String> urls) {
        clickTrackings = list(urls);
    }

    /**
     * The getters hand out the held list itself, so edits made through them change the offer.
     */
    public ArrayList<String> getClickTrackings() {
        return clickTrackings;
    }

    public ArrayList<String> getClickTracking() {
        return clickTrackings;
    }

    public void setViewTrackUrls(List<String> urls) {
        impressionTrackings = list(urls);
    }

    public void setImpressionTrackings(List<String> urls) {
        impressionTrackings = list(urls);
    }

    public ArrayList<String> getImpressionTrackings() {
        return impressionTrackings;
    }

    public ArrayList<String> getImpressionTracking() {
        return impressionTrackings;
    }

    public void setETrackUrls(List<String> urls) {
        noFillingTrackings = list(urls);
    }

    public void setNoFillingTrackings(List<String> urls) {
        noFillingTrackings = list(urls);
    }

    public ArrayList<String> getNoFillingTrackings() {
        return noFillingTrackings;
    }

    public ArrayList<String> getNoFillingTracking() {
        return noFillingTrackings;
    }

    public ArrayList<String> getNoFillTrackings() {
        return noFillingTrackings;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setNativeElements(List<NativeElement> elements) {
        // Both setters keep the given list as is, without copying, and accept null.
        this.nativeElements = elements;
    }

    public void setResCodes(List<NativeElement> elements) {
        this.nativeElements = elements;
    }

    public List<NativeElement> getResCodes() {
        return nativeElements;
    }

    /** The creatives in the strategy response's "res" form, or null when there are none. */
    public String getResJson() {
        if (nativeElements == null || nativeElements.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        try {
            for (NativeElement element : nativeElements) {
                // If any element fails to serialize, the whole result is null rather than a
                // partial array.
                array.put(element.toJson());
            }
        } catch (JSONException e) {
            return null;
        }
        return array.toString();
    }

    private NativeElement firstElement() {
        // The first creative alone supplies the icon and description.
        return nativeElements == null || nativeElements.isEmpty() ? null : nativeElements.get(0);
    }

    public String getIconUrl() {
        NativeElement element = firstElement();
        return element == null ? null : element.getIcon();
    }

    public String getDescription() {
        NativeElement element = firstElement();
        return element == null ? null : element.getDesc();
    }

    /** No icon size is sent with an offer. */
    public String getAppIconSize() {
        return null;
    }

    /** No phone number is sent with an offer. */
    public String getPhoneNumber() {
        return null;
    }

    public String getExtra() {
        // The class data doubles as the extra.
        return classData;
    }
}
