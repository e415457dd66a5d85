/*
 * Sends game-center analytics events through one logger created once for the class. Callers pass a
 * numeric event id and a Bundle of parameters.
 */
package com.jalnenor;

import android.os.Bundle;

import analytics.event.EventLogger;

import org.alex.analytics.AnalyticsLoggers;

public class StatisticLogger {

    private static EventLogger eventsLogger = AnalyticsLoggers.create("gamecenter");
    private static final String TAG = "StatisticLogger";

    private StatisticLogger() {
    }

    /**
     * 事件埋点
     */
    public static void logEvent(int eventId, Bundle params) {
        eventsLogger.log(eventId,params);
    }
}
