/* Stand-in for Smaato's load error codes (ad service, not rebuilt). */
package com.smaato.soma;

public enum ErrorCode {
    UNKNOWN_PUBLISHER_OR_ADSPACE_ID, NO_CONNECTION_ERROR, NO_AD_AVAILABLE
}
