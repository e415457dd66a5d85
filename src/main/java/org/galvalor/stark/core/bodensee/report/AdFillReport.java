/*
 * Builds a fill-result analytics event for one ad source request, as key-value pairs in the
 * inherited params bundle. Callers use withAdFilled when an ad object exists, or
 * withParameterResult when only the request is known, then add withStyle and withFillCount. Both
 * of the first two methods keep the parameter and stamp its fill time, and withFillCount later
 * needs that kept parameter. markRequested is the request-side counterpart: it stamps the request
 * time and reports the request. prepareData hands the collected params to AnalyzeUtils.
 */
package org.galvalor.stark.core.bodensee.report;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.bodensee.AdEventReporter;
import org.galvalor.stark.core.bodensee.AnalyzeUtils;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkSDK;

public class AdFillReport extends BaseAdEvent {

    /**
     * Parameter of the latest result, used to report the fill.
     */
    private BaseAdParameter adParameter;

    public AdFillReport() {
        // The number is the event id passed to BaseAdEvent; both constructors use the same id, and
        // the second also supplies a custom event name.
        super(67246709);
    }

    public AdFillReport(String eventName) {
        super(eventName, 67246709);
    }

    /**
     * Marks the request time and reports the ad request.
     *
     * @param parameter parameter of the request.
     */
    public static void markRequested(BaseAdParameter parameter) {
        // elapsedRealtime counts from boot and is not changed by wall-clock adjustments, so
        // intervals measured against it stay consistent.
        parameter.mRequestAdTime = SystemClock.elapsedRealtime();
        AdEventReporter.reportAdRequest(parameter.mSessionId,
                parameter.getPlacementId(), parameter.sourceTag,
                parameter.mAdPositionId, parameter.mPolarisStrategyId, parameter.strategyId);
    }

    /**
     * Fills the report with the loaded ad and its request parameter.
     *
     * @param msg result info, only reported when not empty
     */
    public AdFillReport withAdFilled(final BaseStaticNativeAd ad, final BaseAdParameter parameter, final AdErrorCode errorCode, final String msg) {
        // Either argument null leaves the report unchanged, and adParameter and the fill time are
        // not updated.
        if (null == parameter || null == ad) {
            return this;
        }
        adParameter = parameter;
        // This writes into the caller's parameter object, so anyone holding that parameter sees
        // the new fill time.
        adParameter.mAdFilledTime = SystemClock.elapsedRealtime();
        String sessionId = parameter.mSessionId;
        String adPlacementId = parameter.mAdPositionId;
        String mediationId = ad.getPlacementId();
        String sourceId = ad.getRealPlacementId();
        String sourceTag = parameter.sourceTag;
        String realClassName = ad.getRealClassName();
        int requestCount = parameter.mRequestCount;
        long timeout = parameter.mTimeout;
        long adFillTakeTime = parameter.getAdFillTakeTime();
        // errorCode must be non-null; its code is read without a check.
        String resultCode = errorCode.code;
        String priority = String.valueOf(parameter.echelonLevel);
        long weight = parameter.indexInEchelon;
        String bucketId = parameter.mBucketId;

        if(!TextUtils.isEmpty(bucketId))
            params.putString("bucket_id_s", bucketId);
        params.putString("adpos_id_s", adPlacementId);
        params.putString("priority_s", priority);
        params.putLong("weight_l", weight);
        params.putString("session_id_s", sessionId);
        // With a real source placement id, that id becomes the placement and the ad's own
        // placement id is written as the mediation id. Otherwise the ad's placement id is the
        // placement and no mediation id is written. Example: an empty real id and ad id P give
        // placement_id_s=P only.
        if (!TextUtils.isEmpty(sourceId)) {
            params.putString("placement_id_s", sourceId);
            params.putString("mediation_id_s", mediationId);
        } else {
            params.putString("placement_id_s", mediationId);
        }
        // The adapter's real class name is preferred as the source id, then the parameter's source
        // tag; if both are empty, no source id is put.
        if (!TextUtils.isEmpty(realClassName)) {
            params.putString("source_id_s", realClassName);
        } else if (!TextUtils.isEmpty(sourceTag)) {
            params.putString("source_id_s", sourceTag);
        }
        params.putInt("source_request_num_l", requestCount);
        params.putLong("source_timeout_l", timeout);

        if (!TextUtils.isEmpty(msg)) {
            params.putString("result_info_s", msg);
        }
        params.putString("result_code_s", resultCode);
        params.putLong("take_l", adFillTakeTime);

        // add offer resource Id
        String offerResourceId = ad.getOfferResourceId();
        if (!TextUtils.isEmpty(offerResourceId)) {
            params.putString("offer_resource_id_s", offerResourceId);
        }

        // add sdk version to report bodensee
        params.putLong("stark_version_l", StarkSDK.getSdkVersionCode());

        return this;
    }

    /**
     * Writes the same kind of fields as withAdFilled but from the request alone. The placement
     * comes from getPlacementId, and source_id_s is always the source tag, even when empty. No
     * position id, mediation id, offer id or SDK version is written.
     */
    public AdFillReport withParameterResult(BaseAdParameter parameter, AdErrorCode errorCode, String msg) {
        if (null == parameter)
            return this;

        adParameter = parameter;
        adParameter.mAdFilledTime = SystemClock.elapsedRealtime();
        String sessionId = parameter.mSessionId;
        String adPlacementId = parameter.getPlacementId();
        String sourceTag = parameter.sourceTag;
        int requestCount = parameter.mRequestCount;
        long timeout = parameter.mTimeout;
        long adFillTakeTime = parameter.getAdFillTakeTime();
        String resultCode = errorCode.code;
        String priority = String.valueOf(parameter.echelonLevel);
        long weight = parameter.indexInEchelon;
        String bucketId = parameter.mBucketId;

        if(!TextUtils.isEmpty(bucketId))
            params.putString("bucket_id_s", bucketId);
        params.putString("priority_s", priority);
        params.putLong("weight_l", weight);
        params.putString("session_id_s", sessionId);
        params.putString("placement_id_s", adPlacementId);
        params.putString("source_id_s", sourceTag);
        params.putInt("source_request_num_l", requestCount);
        params.putLong("source_timeout_l", timeout);

        if (!TextUtils.isEmpty(msg)) {
            params.putString("result_info_s", msg);
        }
        params.putString("result_code_s", resultCode);
        params.putLong("take_l", adFillTakeTime);
        return this;
    }

    /**
     * Sets the filled count and reports the fill when it is positive.
     *
     * @param count filled count.
     */
    public AdFillReport withFillCount(int count) {
        // Example: count 0 only records fill_count_l=0; count 2 also reports a fill through
        // AdEventReporter. That report uses the parameter kept by withAdFilled or
        // withParameterResult, so one of them must have run first with a non-null parameter.
        params.putInt("fill_count_l", count);
        if (count > 0) {
            reportFilled(adParameter);
        }
        return this;
    }

    public AdFillReport withStyle(StarkAdType type) {
        // The style is stored as the ad type's numeric id in string form.
        params.putString("style_s", String.valueOf(type.mId));
        return this;
    }

    @Override
    protected void prepareData() {
        AnalyzeUtils.putAnalyzeData(eventName, params, 5);
    }

    /**
     * Reports the filled event.
     *
     * @param parameter parameter of the filled request.
     */
    private void reportFilled(@NonNull BaseAdParameter parameter) {
        AdEventReporter.reportAdFill(parameter.mSessionId, parameter.getPlacementId(), parameter.sourceTag,
                parameter.mAdPositionId, parameter.mPolarisStrategyId, parameter.strategyId);
    }

}
