/*
 * Builds and sends the reward event for an ad from its ad parameter. It stamps the reward time and
 * reports the time taken, the parameter's request count and its identity fields. At report time
 * prepareData copies advertiser and package from the cached analysis for this event name and
 * leaves the entry in place.
 */
package org.galvalor.stark.core.bodensee.report;

import android.os.SystemClock;
import android.text.TextUtils;

import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.bodensee.AnalyzeUtils;
import org.galvalor.stark.openapi.StarkAdType;

public class AdRewardEvent extends BaseAdEvent {

    public AdRewardEvent() {
        super(84040053);
    }

    public AdRewardEvent(String eventName) {
        super(eventName, 84040053);
    }

    public AdRewardEvent fillFromParameter(BaseAdParameter parameter, String adId) {
        if (parameter == null) {
            return this;
        }
        // reward time
        parameter.mAdRewardTime = SystemClock.elapsedRealtime();

        String sessionId = parameter.mSessionId;
        String placementId = parameter.getPlacementId();
        int requestCount = parameter.mRequestCount;
        long timeout = parameter.mTimeout;
        // This is read only after the reward time above has been stored; keep that order.
        long take = parameter.getAdRewardTakeTime();

        String tag = parameter.sourceTag;
        String echelonLevel = String.valueOf(parameter.echelonLevel);
        long indexInEchelon = parameter.indexInEchelon;

        String bucketId = parameter.mBucketId;
        if (!TextUtils.isEmpty(bucketId)) {
            params.putString("bucket_id_s", bucketId);
        }
        params.putString("priority_s", echelonLevel);
        params.putLong("weight_l", indexInEchelon);
        params.putString("session_id_s", sessionId);
        params.putString("placement_id_s", placementId);

        // The source tag is written as is, even when empty, unlike the native-ad paths of other
        // events.
        params.putString("source_id_s", tag);
        params.putInt("source_request_num_l", requestCount);
        params.putLong("source_timeout_l", timeout);

        if (!TextUtils.isEmpty(adId)) {
            params.putString("ad_id_s", adId);
        }

        params.putLong("take_l", take);
        return this;
    }

    /**
     * style_s holds the numeric id of the ad type; a later call overwrites an earlier one.
     */
    public AdRewardEvent setAdType(StarkAdType type) {
        params.putString("style_s", String.valueOf(type.mId));
        return this;
    }

    @Override
    protected void prepareData() {
        AnalyzeUtils.putAnalyzeData(eventName, params, 15);
    }
}
