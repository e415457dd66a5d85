/*
 * Builds ad request, fill and impression events as JSON and sends each one through
 * StarkEventsReporter's alone-channel log. Each report method wraps its arguments in an
 * AdEventData with a fixed event id. reportEvent then serializes that object, adding the SDK
 * version, the app version and the current time. Events share no state between calls, and
 * serialization happens on the calling thread.
 */
package org.galvalor.stark.core.bodensee;

import org.alex.analytics.SimplifyLogType;
import org.json.JSONObject;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.galvalor.stark.openapi.StarkSDK;

public class AdEventReporter {
    /**
     * 上报广告请求
     */
    public static void reportAdRequest(String sessionId, String plid, String adSrc, String adPosId,
                                       String strategyId, String amSid) {
        // The first argument becomes event_id in the JSON, and this literal is the only difference
        // between the three report methods.
        AdEventData eventData = new AdEventData("ad_request", sessionId, plid, adSrc, adPosId, strategyId, amSid);
        reportEvent(eventData);
    }

    /**
     * 上报广告填充
     */
    public static void reportAdFill(String sessionId, String plid, String adSrc, String adPosId, String
            strategyId,
                                    String amSid) {
        AdEventData eventData = new AdEventData("ad_fill", sessionId, plid, adSrc, adPosId, strategyId, amSid);
        reportEvent(eventData);
    }

    /**
     * 上报广告展示
     */
    public static void reportAdImpression(String sessionId, String plid, String adSrc, String adPosId, String
            strategyId, String amSid) {
        AdEventData eventData = new AdEventData("ad_impression", sessionId, plid, adSrc, adPosId, strategyId, amSid);
        reportEvent(eventData);
    }

    /**
     * 上报事件
     */
    public static void reportEvent(AdEventData event) {
        // toJsonString is private to the nested class, but Java lets the enclosing class call it.
        String json = event.toJsonString();
        // Sent through logAloneChannelEvent on the SimplifyLogType.POLARIS channel rather than as a Bundle
        // event.
        StarkEventsReporter.logAloneChannelEvent(SimplifyLogType.POLARIS, json);
    }

    /**
     * 广告事件数据
     */
    public static class AdEventData {
        /**
         * Every field is final and written as is into the JSON; org.json's put removes the key for
         * a null value, so a null argument leaves that key out of the output.
         */
        private final String eventId;
        private final String sessionId;
        private final String plid;
        private final String adSrc;
        private final String adposId;
        private final String strategyId;
        private final String amSid;

        public AdEventData(String eventId, String sessionId, String plid, String adSrc, String adPosId,
                           String strategyId, String amSid) {
            this.eventId = eventId;
            this.sessionId = sessionId;
            this.plid = plid;
            this.adSrc = adSrc;
            this.adposId = adPosId;
            this.strategyId = strategyId;
            this.amSid = amSid;
        }

        private String toJsonString() {
            JSONObject jsonObject = new JSONObject();
            // event_time is read here, at serialization, not when the data object was built; if a
            // put throws, the exception is swallowed and the string holds only the keys added
            // before it, possibly just {}.
            try {
                jsonObject.put("sdk_vc", StarkSDK.getSdkVersionCode())
                        .put("app_vc", core.cloud.CloudManager.getAppVersionCode())
                        .put("event_time", System.currentTimeMillis())
                        .put("event_id", eventId)
                        .put("session_id", sessionId)
                        .put("plid", plid)
                        .put("ad_src", adSrc)
                        .put("adpos_id", adposId)
                        .put("strategy_id", strategyId)
                        .put("am_sid", amSid);
            } catch (Exception e) {
            }

            return jsonObject.toString();
        }
    }
}
