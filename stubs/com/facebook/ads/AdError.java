/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): called members only. */
package com.facebook.ads;

public class AdError {
    public static final int CONNECTION_FAILURE_ERROR_CODE = 1000;
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final int LOAD_TOO_FREQUENTLY_ERROR_CODE = 1002;
    public static final int SERVER_ERROR_CODE = 2000;
    public static final int INTERNAL_ERROR_CODE = 2001;
    public static final int MEDIATION_ERROR_CODE = 3001;

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
