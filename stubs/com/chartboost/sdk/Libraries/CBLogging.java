/*
 * Stand-in for the Chartboost SDK (not served by any registry): log levels.
 */
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level {
        NONE, INTEGRATION, ALL
    }
}
