/* Stand-in for MoPub's load error codes (ad service, not rebuilt). */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_INVALID_STATE, NO_CONNECTION, NO_FILL, INTERNAL_ERROR, SERVER_ERROR
}
