/*
 * Builds and sends the impression event for an ad, from a native ad or from a bare parameter, and
 * adds the ad style through setAdType. Each fill method stamps the impression time and at once
 * forwards session, placement, source, position and strategy ids to AdEventReporter. That side
 * report therefore happens when the event is filled, not when report is called. It happens even if
 * report later stops at the reporter-initialized check. At report time the cached analysis for
 * this event name is read but kept.
 */
package org.galvalor.stark.core.bodensee.report;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.bodensee.AdEventReporter;
import org.galvalor.stark.core.bodensee.AnalyzeUtils;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkSDK;

public class AdImpressionEvent extends BaseAdEvent {

    public AdImpressionEvent() {
        super(67246453);
    }

    public AdImpressionEvent(String eventName) {
        super(eventName, 67246453);
    }

    public AdImpressionEvent fillFromNativeAd(BaseStaticNativeAd nativeAd) {
        if (nativeAd == null) {
            return this;
        }
        // impression time
        nativeAd.mBaseAdParameter.mAdImpressionTime = SystemClock.elapsedRealtime();

        if (nativeAd.mBaseAdParameter != null) {
            // The strategy record is sent here, during filling, independent of report.
            recordStrategy(nativeAd.mBaseAdParameter);
        }

        String sessionId = nativeAd.mBaseAdParameter.mSessionId;
        String adPositionId = nativeAd.mBaseAdParameter.mAdPositionId;
        String placementId = nativeAd.getPlacementId();
        String realPlacementId = nativeAd.getRealPlacementId();
        int requestCount = nativeAd.mBaseAdParameter.mRequestCount;
        long timeout = nativeAd.mBaseAdParameter.mTimeout;
        String realClassName = nativeAd.getRealClassName();
        // This is read only after the impression time above has been stored; keep that order.
        long take = nativeAd.mBaseAdParameter.getAdImpressionTakeTime();
        String echelonLevel = String.valueOf(nativeAd.mBaseAdParameter.echelonLevel);
        long indexInEchelon = nativeAd.mBaseAdParameter.indexInEchelon;

        String bucketId = nativeAd.mBaseAdParameter.mBucketId;
        if (!TextUtils.isEmpty(bucketId)) {
            params.putString("bucket_id_s", bucketId);
        }
        params.putString("adpos_id_s", adPositionId);
        params.putString("priority_s", echelonLevel);
        params.putLong("weight_l", indexInEchelon);
        params.putString("session_id_s", sessionId);

        if (!TextUtils.isEmpty(realPlacementId)) {
            params.putString("placement_id_s", realPlacementId);
            params.putString("mediation_id_s", placementId);
        } else {
            params.putString("placement_id_s", placementId);
        }

        // Source prefers the real class name, then the parameter's source tag; the ad's own
        // sourceTag is not consulted on this path.
        if (!TextUtils.isEmpty(realClassName)) {
            params.putString("source_id_s", realClassName);
        } else if (!TextUtils.isEmpty(nativeAd.mBaseAdParameter.sourceTag)) {
            params.putString("source_id_s", nativeAd.mBaseAdParameter.sourceTag);
        }

        // The parameter's request count is reported, not the fixed 1 used by click and error
        // events.
        params.putInt("source_request_num_l", requestCount);
        params.putLong("source_timeout_l", timeout);

        if (!TextUtils.isEmpty(nativeAd.mAdId)) {
            params.putString("ad_id_s", nativeAd.mAdId);
        }

        // add take time
        params.putLong("take_l", take);

        // add offer id
        String offerId = nativeAd.getOfferResourceId();
        // Unlike the click event's fillOfferResource, the offer id is added here without any
        // banner check.
        if (!TextUtils.isEmpty(offerId)) {
            params.putString("offer_resource_id_s", offerId);
        }

        // add sdk version
        params.putLong("stark_version_l", StarkSDK.getSdkVersionCode());
        return this;
    }

    /**
     * Variant for callers without a native ad. It writes no adpos_id_s, mediation_id_s, offer id
     * or sdk version, and it writes the tag even when empty.
     */
    public AdImpressionEvent fillFromParameter(BaseAdParameter parameter, String adId) {
        if (parameter == null) {
            return this;
        }
        // impression time
        parameter.mAdImpressionTime = SystemClock.elapsedRealtime();
        // The strategy record is sent before any field is read, matching the native-ad path.
        recordStrategy(parameter);
        String sessionId = parameter.mSessionId;
        String placementId = parameter.getPlacementId();
        int requestCount = parameter.mRequestCount;
        long timeout = parameter.mTimeout;
        long take = parameter.getAdImpressionTakeTime();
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

        params.putString("source_id_s", tag);

        params.putInt("source_request_num_l", requestCount);
        params.putLong("source_timeout_l", timeout);

        if (!TextUtils.isEmpty(adId)) {
            params.putString("ad_id_s", adId);
        }

        // add take time
        params.putLong("take_l", take);

        return this;
    }

    public AdImpressionEvent setAdType(StarkAdType type) {
        params.putString("style_s", String.valueOf(type.mId));
        return this;
    }

    @Override
    protected void prepareData() {
        AnalyzeUtils.putAnalyzeData(eventName, params, 15);
    }


    /**
     * Forwards the ids that identify this impression's strategy to AdEventReporter; callers must
     * pass a non-null parameter.
     */
    private void recordStrategy(@NonNull BaseAdParameter adParameter) {
        AdEventReporter.reportAdImpression(adParameter.mSessionId, adParameter.getPlacementId(), adParameter.sourceTag,
                adParameter.mAdPositionId, adParameter.mPolarisStrategyId, adParameter.strategyId);
    }
}
