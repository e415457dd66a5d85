/*
 * Builds and sends an ad error event from a native ad and an error code. It fills the same
 * identity fields as the click event, plus the result code and an ad style taken from the ad's own
 * parameter rather than from a setter. No time is stamped here; the caller supplies the duration
 * through setTakeTime. At report time the cached analysis for this event name is read but kept.
 */
package org.galvalor.stark.core.bodensee.report;

import android.text.TextUtils;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.bodensee.AnalyzeUtils;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.openapi.StarkSDK;

public class AdErrorEvent extends BaseAdEvent {

    public AdErrorEvent() {
        super(67246197);
    }

    public AdErrorEvent(String eventName) {
        super(eventName, 67246197);
    }

    /**
     * A null ad returns the event unchanged, with only what earlier calls put in params.
     */
    public AdErrorEvent fillFromNativeAd(BaseStaticNativeAd nativeAd, AdErrorCode errorCode) {
        if (nativeAd == null) {
            return this;
        }

        String sessionId = nativeAd.mBaseAdParameter.mSessionId;
        String adPositionId = nativeAd.mBaseAdParameter.mAdPositionId;
        String placementId = nativeAd.getPlacementId();
        long timeout = nativeAd.mBaseAdParameter.mTimeout;
        String errorCodeText = errorCode.code;
        String realPlacementId = nativeAd.getRealPlacementId();
        String realClassName = nativeAd.getRealClassName();
        String tag = nativeAd.sourceTag;
        String adId = nativeAd.mAdId;

        String priority = String.valueOf(nativeAd.mBaseAdParameter.echelonLevel);
        long indexInEchelon = nativeAd.mBaseAdParameter.indexInEchelon;

        params.putString("adpos_id_s", adPositionId);
        params.putString("priority_s", priority);
        params.putLong("weight_l", indexInEchelon);
        params.putString("session_id_s", sessionId);
        // Placement and mediation ids follow the same rule as in the click event: a real placement
        // id wins and the configured one becomes mediation_id_s.
        if (!TextUtils.isEmpty(realPlacementId)) {
            params.putString("placement_id_s", realPlacementId);
            params.putString("mediation_id_s", placementId);
        } else {
            params.putString("placement_id_s", placementId);
        }

        // Source prefers the real class name, then the tag, and is omitted if both are empty.
        if (!TextUtils.isEmpty(realClassName)) {
            params.putString("source_id_s", realClassName);
        } else if (!TextUtils.isEmpty(tag)) {
            params.putString("source_id_s", tag);
        }

        // An error always reports a request count of 1.
        params.putInt("source_request_num_l", 1);
        params.putLong("source_timeout_l", timeout);

        if (!TextUtils.isEmpty(adId)) {
            params.putString("ad_id_s", adId);
        }

        params.putString("result_code_s", errorCodeText);
        params.putString("style_s", String.valueOf(nativeAd.mBaseAdParameter.mStarkAdType.mId));

        // add sdk version
        params.putLong("stark_version_l", StarkSDK.getSdkVersionCode());

        return this;
    }

    /**
     * Sets take_l; without this call the error event carries no take time.
     */
    public AdErrorEvent setTakeTime(long time) {
        params.putLong("take_l", time);
        return this;
    }

    @Override
    protected void prepareData() {
        AnalyzeUtils.putAnalyzeData(eventName, params, 15);
    }
}
