/*
 * Stand-in for AppLovin's native ad helper (com.applovin.api, not served by any registry): a load
 * error with its code.
 */
package com.applovin.api;

public class AdError {
    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
