/*
 * Builds a unit-level fill event for one ad request in the inherited params bundle. withUnit
 * copies the request's unit, position, session and strategy details, and withTakeTime adds the
 * elapsed time. withErrorCode records the result code and derives the fill count from it.
 * prepareData adds nothing further.
 */
package org.galvalor.stark.core.bodensee.report;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.loader2.AdRequestInfo;
import org.galvalor.stark.openapi.StarkSDK;

public class UnitFillReport extends BaseAdEvent {
    public UnitFillReport() {
        super(67246965);
    }

    public UnitFillReport withUnit(AdRequestInfo adRequestInfo) {
        // A null request leaves params without any unit fields.
        if (null == adRequestInfo)
            return this;

        String unitId = adRequestInfo.unitId;
        String adpos = adRequestInfo.adPositionId;
        int unitRequestType = adRequestInfo.requestType;
        long unitBestWaiting = adRequestInfo.bestWaitingTime;
        // Boolean flags are stored as the integers 1 or 0.
        int unitPrepareIcon = adRequestInfo.shouldPrepareIcon ? 1 : 0;
        int unitPrepareBanner = adRequestInfo.shouldPrepareBanner ? 1 : 0;
        String sessionId = adRequestInfo.sessionId;
        String strategyType = adRequestInfo.strategyType;

        params.putString("unit_id_s", unitId);
        params.putString("adpos_id_s", adpos);
        params.putInt("unit_request_type_l", unitRequestType);
        params.putLong("unit_best_waiting_l", unitBestWaiting);
        params.putInt("unit_prepare_icon_l", unitPrepareIcon);
        params.putInt("unit_prepare_banner_l", unitPrepareBanner);
        params.putString("session_id_s", sessionId);
        // Each report counts as exactly one unit request.
        params.putInt("unit_request_num_l", 1);
        params.putString("strategy_type_s", strategyType);
        // add sdk version to report bodensee
        params.putLong("stark_version_l", StarkSDK.getSdkVersionCode());
        return this;
    }

    public UnitFillReport withTakeTime(long take) {
        params.putLong("take_l", take);
        return this;
    }

    public UnitFillReport withErrorCode(AdErrorCode adErrorCode) {
        // A null code is written as an empty string and counts as not filled.
        String resultCode = adErrorCode == null ? "" : adErrorCode.code;
        params.putString("result_code_s", resultCode);

        // Only RESULT_0K counts as filled: RESULT_0K gives fill_count_l=1, and any other code or
        // null gives 0.
        int fillCount = adErrorCode == AdErrorCode.RESULT_0K ? 1 : 0;
        params.putInt("fill_count_l", fillCount);

        return this;
    }

    @Override
    protected void prepareData() {
        // unit fill events are not handed on for analysis
    }
}
