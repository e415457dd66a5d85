/*
 * Forwards SDK statistic events to an analytics event logger obtained under the name "StarkSDK"
 * when the class loads. Each method checks that logger for null first, so events are dropped
 * silently when none was returned.
 */
package org.galvalor.stark.game.adapter;

import android.os.Bundle;

import analytics.event.EventLogger;
import org.alex.analytics.AnalyticsLoggers;

public class StarkStatisticLogger {
    private static EventLogger starkEventsLogger;

    static {
        starkEventsLogger = AnalyticsLoggers.getEventLogger("StarkSDK");
    }

    /**
     * Static-only holder; it cannot be instantiated.
     */
    private StarkStatisticLogger() {
    }

    public static void logEvent(int code, Bundle bundle) {
        if (starkEventsLogger != null) {
            starkEventsLogger.logEvent(code, bundle);
        }
    }

    public static void logEventThenFlush(int code, Bundle bundle) {
        if (starkEventsLogger != null) {
            starkEventsLogger.withFlush().logEvent(code, bundle);
        }
    }

    public static void flush() {
    }
}
