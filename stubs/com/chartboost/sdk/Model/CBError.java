/*
 * Stand-in for the Chartboost SDK (not served by any registry): load errors.
 */
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        INTERNAL, INTERNET_UNAVAILABLE, TOO_MANY_CONNECTIONS, WRONG_ORIENTATION, NO_AD_FOUND,
        NETWORK_FAILURE, INVALID_LOCATION
    }
}
