/*
 * Mutable holder for the settings and timing marks of one ad request, filled in by loading code
 * and read when reporting. The take-time getters derive stage durations from pairs of timestamps.
 * getPlacementId resolves the placement from an explicit field or from the JSON class data.
 * getTrackKey lazily builds an identifier from the request fields and caches it.
 */
package org.galvalor.stark.core;

import android.text.TextUtils;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.galvalor.stark.openapi.StarkAdType;

/**
 * ad model which delegates from origin AD,can be extended for optimaze ad.
 */

public class BaseAdParameter {
    private static final boolean DEBUG = false;
    private static final String TAG = "";

    public String mHashCode;

    public List<String> impressionTacking;
    public List<String> clickTracking;
    public List<String> noFillingTacking;
    public boolean isOfferObj;
    public String mUnitId; // 过程参数
    public String mAdPositionId;
    public String mClassName;
    public String mClassData;
    public String mSessionId;
    public int echelonLevel;
    public int indexInEchelon;
    public int mWeight;
    public int requestType;

    public String mBucketId;
    public String mPolarisStrategyId;
    public String strategyId;

    // request timeout and ad expire time for current Ad.
    public long mTimeout = 10 * 1000; // 过程参数
    public long mTimestamp;
    /**
     * The default expiry is 45 minutes, or 45*60*1000 = 2,700,000 ms. The request timeout above
     * defaults to 10,000 ms.
     */
    public long mEexpireTime = 45 * 60 * 1000;
    public long mBestWaitingTime;

    // Ad constants for report.
    public String sampleClassName;
    public String sourceTag;
    public String realPlacementId;
    public String realClassName;
    /**
     * When non-empty, this field takes precedence over the placement parsed from mClassData in
     * getPlacementId.
     */
    private String mAdPlacementId;

    public int mRequestCount = 1;


    public boolean isMuted;
    public boolean shouldPrepareIcon;
    public boolean shouldPrepareBanner;

    public StarkAdType mStarkAdType = StarkAdType.TYPE_UNKNOW;

    /**
     * Stage timestamps. A value of 0 means the stage has not been recorded, and the take-time
     * getters below return -1 when either of their two marks is 0.
     */
    public long mRequestAdTime;
    public long mAdFilledTime;
    public long mPrepareImageTime;
    public long mAdImpressionTime;
    public long mAdClickedTime;
    public long mAdCloseTime;
    public long mAdRewardTime;

    @Override
    public String toString() {
        return "BaseAdParameter: " + "\n"
                + " UnitId =" + mUnitId + "\n"
                + " AdPositionId =" + mAdPositionId + "\n"
                + " ClassName =" + mClassName + "\n"
                + " ClassData =" + mClassData + "\n"
                + " SessionId =" + mSessionId + "\n"
                + " echelonLevel =" + echelonLevel + "\n"
                + " indexInEchelon =" + indexInEchelon + "\n"
                + " Weight =" + mWeight + "\n"
                + " requestType =" + requestType + "\n"
                + " mBestWaitingTime =" + mBestWaitingTime + "\n"
                + " Timeout =" + mTimeout + "\n"
                + " EexpireTime =" + mEexpireTime + "\n"
                + " sampleClassName =" + sampleClassName + "\n"
                + " sourceTag =" + sourceTag + "\n"
                + " mTimestamp =" + mTimestamp + "\n"
                + " realPlacementId =" + realPlacementId + "\n"
                + " realClassName =" + realClassName + "\n"
                + " mAd_PlacementId =" + mAdPlacementId + "\n"
                + " mRequestCount =" + mRequestCount + "\n"
                + " mStarkAdType =" + mStarkAdType;
    }

    /**
     * Resolution order: first the explicit placement id, then the "ad_pid" key of mClassData
     * parsed as JSON. Empty or unparsable class data yields "", and a missing key also yields ""
     * through optString.
     */
    public String getPlacementId() {
        if (!TextUtils.isEmpty(mAdPlacementId)) {
            return mAdPlacementId;
        } else if (TextUtils.isEmpty(mClassData)) {
            return "";
        } else {
            try {
                return new JSONObject(mClassData).optString("ad_pid");
            } catch (JSONException e) {
                return "";
            }
        }

    }


    /**
     * Example: a request mark of 1000 and a fill mark of 1350 give 350. If either mark is 0, the
     * result is -1. A fill mark earlier than the request mark gives a negative duration.
     */
    public long getAdFillTakeTime() {
        final boolean enable = mRequestAdTime != 0 && mAdFilledTime != 0;
        return enable ? (mAdFilledTime - mRequestAdTime) : -1;
    }

    /**
     * This duration runs from the fill mark to image preparation, not from the request mark.
     */
    public long getPrepareImageTakeTime() {
        final boolean enable = mPrepareImageTime != 0 && mAdFilledTime != 0;
        return enable ? (mPrepareImageTime - mAdFilledTime) : -1;
    }

    public long getAdImpressionTakeTime() {
        final boolean enable = mAdFilledTime != 0 && mAdImpressionTime != 0;
        return enable ? (mAdImpressionTime - mAdFilledTime) : -1;
    }

    /**
     * The click, close and reward durations all start from the impression mark.
     */
    public long getAdClickedTakeTime() {
        final boolean enable = mAdImpressionTime != 0 && mAdClickedTime != 0;
        return enable ? (mAdClickedTime - mAdImpressionTime) : -1;
    }

    public long getAdCloseTakeTime() {
        final boolean enable = mAdImpressionTime != 0 && mAdCloseTime != 0;
        return enable ? (mAdCloseTime - mAdImpressionTime) : -1;
    }

    public long getAdRewardTakeTime() {
        final boolean enable = mAdImpressionTime != 0 && mAdRewardTime != 0;
        return enable ? (mAdRewardTime - mAdImpressionTime) : -1;
    }

    /**
     * Returns "" while mTimestamp is zero or negative, and nothing is cached in that case, so a
     * later call after the timestamp is set still builds a key.
     */
    public String getTrackKey() {
        if (mTimestamp <= 0) {
            return "";
        }
        // The key is built once and cached in mHashCode, so later calls return the same value even
        // if the fields change. The random part combines a random int with the current time's low
        // 31 bits shifted into the high word, so two objects with identical fields usually get
        // different keys.
        if (TextUtils.isEmpty(mHashCode)) {
            Random random = new Random();
            long r = System.currentTimeMillis() & 0x7FFFFFFFL;
            long rand = Math.abs(random.nextInt()) | (r << 32);
            // Null fields concatenate as the text "null". The key is the decimal form of a String
            // hashCode, so it can be negative, for example "-123456".
            mHashCode = (mAdPositionId + mSessionId + mUnitId + mClassName + getPlacementId() + mTimestamp + rand).hashCode() + "";
        }
        return mHashCode;
    }
}
