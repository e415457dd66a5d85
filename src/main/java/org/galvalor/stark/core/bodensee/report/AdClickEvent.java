/*
 * Builds and sends the click event for an ad, filling its bundle from a native ad or from a bare
 * ad parameter, and optionally adding the offer id and ad style. The fill methods return this so
 * they can be chained before report. At report time the base class first calls prepareData, which
 * consumes the cached analysis for this event name. It then logs with an immediate flush and
 * finally removes the native ad cached under the same name. Only the name-taking constructor lets
 * those steps find anything.
 */
package org.galvalor.stark.core.bodensee.report;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.bodensee.AnalyzeUtils;
import org.galvalor.stark.core.bodensee.NativeAdCache2;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.galvalor.stark.openapi.StarkSDK;

public class AdClickEvent extends BaseAdEvent {

    /**
     * With no name the event key is empty, so the analysis and ad-cache steps at report time do
     * nothing.
     */
    public AdClickEvent() {
        super(67245685);
    }

    public AdClickEvent(String eventName) {
        super(eventName, 67245685);
    }

    public AdClickEvent fillFromNativeAd(BaseStaticNativeAd nativeAd) {
        if (nativeAd == null) {
            return this;
        }
        // click time
        nativeAd.mBaseAdParameter.mAdClickedTime = SystemClock.elapsedRealtime();

        String sessionId = nativeAd.mBaseAdParameter.mSessionId;
        String adPositionId = nativeAd.mBaseAdParameter.mAdPositionId;
        String placementId = nativeAd.getPlacementId();
        long timeout = nativeAd.mBaseAdParameter.mTimeout;
        String realPlacementId = nativeAd.getRealPlacementId();
        String tag = nativeAd.sourceTag;
        String realClassName = nativeAd.getRealClassName();
        // This is read only after the click time above has been stored; keep that order.
        long take = nativeAd.mBaseAdParameter.getAdClickedTakeTime();
        String echelonLevel = String.valueOf(nativeAd.mBaseAdParameter.echelonLevel);
        long indexInEchelon = nativeAd.mBaseAdParameter.indexInEchelon;

        params.putString("adpos_id_s", adPositionId);
        // Echelon level and index are sent as priority and weight.
        params.putString("priority_s", echelonLevel);
        params.putLong("weight_l", indexInEchelon);

        String bucketId = nativeAd.mBaseAdParameter.mBucketId;
        if (!TextUtils.isEmpty(bucketId)) {
            params.putString("bucket_id_s", bucketId);
        }
        params.putString("session_id_s", sessionId);

        // A real placement id, when set, becomes the reported placement and the configured one is
        // kept as the mediation id. For example, real r1 and placement p1 give placement_id_s=r1
        // and mediation_id_s=p1.
        if (!TextUtils.isEmpty(realPlacementId)) {
            params.putString("placement_id_s", realPlacementId);
            params.putString("mediation_id_s", placementId);
        } else {
            params.putString("placement_id_s", placementId);
        }

        // Source prefers the real class name, then the tag; if both are empty the key is not
        // written.
        if (!TextUtils.isEmpty(realClassName)) {
            params.putString("source_id_s", realClassName);
        } else if (!TextUtils.isEmpty(tag)) {
            params.putString("source_id_s", tag);
        }

        // A click always reports a request count of 1.
        params.putInt("source_request_num_l", 1);
        params.putLong("source_timeout_l", timeout);

        if (!TextUtils.isEmpty(nativeAd.mAdId)) {
            params.putString("ad_id_s", nativeAd.mAdId);
        }
        params.putLong("take_l", take);

        // add sdk version
        params.putLong("stark_version_l", StarkSDK.getSdkVersionCode());
        return this;
    }

    /**
     * Fills the same fields for callers without a native ad. Unlike fillFromNativeAd it writes no
     * adpos_id_s, mediation_id_s or sdk version, and it puts the source tag as is, even when
     * empty.
     */
    public AdClickEvent fillFromParameter(BaseAdParameter parameter, String adId) {
        if (parameter == null) {
            return this;
        }
        parameter.mAdClickedTime = SystemClock.elapsedRealtime();

        String sessionId = parameter.mSessionId;
        String placementId = parameter.getPlacementId();
        long timeout = parameter.mTimeout;
        String tag = parameter.sourceTag;
        long take = parameter.getAdClickedTakeTime();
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
        params.putInt("source_request_num_l", 1);
        params.putLong("source_timeout_l", timeout);

        if (!TextUtils.isEmpty(adId)) {
            params.putString("ad_id_s", adId);
        }

        params.putLong("take_l", take);
        return this;
    }

    public AdClickEvent fillOfferResource(BaseStaticNativeAd nativeAd) {
        // Banner ads never get an offer resource id.
        if (nativeAd == null || nativeAd.isBanner()) {
            return this;
        }
        String offerId = nativeAd.getOfferResourceId();
        if (!TextUtils.isEmpty(offerId)) {
            params.putString("offer_resource_id_s", offerId);
        }
        return this;
    }

    public AdClickEvent setAdType(StarkAdType type) {
        params.putString("style_s", String.valueOf(type.mId));
        return this;
    }

    @Override
    protected void logEvent(Context context) {
        // Clicks are flushed at once instead of going through the base class's plain logEvent.
        StarkEventsReporter.logEventThenFlush(context, eventId, params);
    }

    @Override
    protected void prepareData() {
        // Id 25 consumes the cached analysis: advertiser and pkg are copied and the entry is
        // removed.
        AnalyzeUtils.putAnalyzeData(eventName, params, 25);
    }

    @Override
    protected void onReported() {
        // Runs after logging and drops the native ad cached under this event name.
        NativeAdCache2.remove(eventName);
    }
}
