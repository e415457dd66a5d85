package org.galvalor.stark.core.loader;

import org.galvalor.stark.core.AdErrorCode;

/**
 * A placement's error: a code from the strategy server or from the SDK itself, with its message.
 */
public class ResCode extends Exception {
    public String code;
    public String message;

    public ResCode(String code) {
        this(code, null);
    }

    public ResCode(String code, String msg) {
        super(msg == null ? code : code + ": " + msg);
        this.code = code;
        this.message = msg;
    }

    /** The AdErrorCode this code stands for; server codes not listed here fail the update. */
    public AdErrorCode getErrorCode() {
        if (code == null) {
            return AdErrorCode.UPDATE_STRATEGY_FAIL;
        }
        switch (code) {
            case "3008":
                return AdErrorCode.UPDATE_STRATEGY_FAIL_SERVER_POSITION_IS_CLOSE;
            case "3202":
                return AdErrorCode.UPDATE_STRATEGY_FAIL_SERVER_ADSOURCE_NOT_EXISTS;
            case "3203":
                return AdErrorCode.NETWORK_RETURN_NULL_RESULT;
            case "3207":
                return AdErrorCode.UPDATE_STRATEGY_FAIL_DEF;
            case "3209":
                return AdErrorCode.ERROR_NETWORK;
            case "3210":
                return AdErrorCode.ERROR_HTTP_ERROR;
            case "3211":
                return AdErrorCode.ERROR_ZEUS_FAILED;
            case "3212":
                return AdErrorCode.ERROR_STRATEGY_JIT_CLOSE;
            default:
                return AdErrorCode.UPDATE_STRATEGY_FAIL;
        }
    }
}
