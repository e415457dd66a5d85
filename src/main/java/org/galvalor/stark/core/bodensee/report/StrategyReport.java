/*
 * Builds an analytics event describing the strategy step of one ad session. The caller fills a
 * SessionInfo and passes it to withSession, which copies each field into the inherited params
 * bundle along with the SDK version. prepareData then hands the bundle to AnalyzeUtils.
 */
package org.galvalor.stark.core.bodensee.report;

import org.galvalor.stark.core.bodensee.AnalyzeUtils;
import org.galvalor.stark.openapi.StarkSDK;

public class StrategyReport extends BaseAdEvent {

    public StrategyReport() {
        super(84042869);
    }

    /**
     * Plain mutable holder filled by the caller; it performs no checks of its own, and takeTime is
     * boxed so that it can be left null.
     */
    public static class SessionInfo {
        public String sessionId;
        public String unitId;
        public String adPositionId;
        public String strategyType;
        public Long takeTime;
        public String resultCode;
        public String configResultCode;
    }

    /**
     * sessionInfo must be non-null. Unlike the fill reports, no field is checked for empty before
     * it is put; only a null takeTime is skipped.
     */
    public StrategyReport withSession(SessionInfo sessionInfo) {
        params.putString("session_id_s", sessionInfo.sessionId);
        params.putString("unit_id_s", sessionInfo.unitId);
        params.putString("adpos_id_s", sessionInfo.adPositionId);
        params.putString("strategy_type_s", sessionInfo.strategyType);
        if (sessionInfo.takeTime != null) {
            params.putLong("take_l", sessionInfo.takeTime);
        }
        params.putString("result_code_s", sessionInfo.resultCode);
        params.putString("config_result_code_s", sessionInfo.configResultCode);
        params.putLong("stark_version_l", StarkSDK.getSdkVersionCode());
        return this;
    }

    @Override
    protected void prepareData() {
        AnalyzeUtils.putAnalyzeData(eventName, params, 15);
    }

}
