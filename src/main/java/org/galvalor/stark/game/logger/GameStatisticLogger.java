package org.galvalor.stark.game.logger;

import android.os.Bundle;

import analytics.event.EventLogger;
import org.alex.analytics.AnalyticsLoggers;

/**
 * Static wrapper around one EventLogger. Every method does nothing when the logger is null, so
 * callers need no checks.
 */
public class GameStatisticLogger {


    private static EventLogger tradeEventsLogger = null;

    static {
        // Looked up once when the class loads under the "game_ad" name. Every method goes through
        // this one instance.
        tradeEventsLogger = AnalyticsLoggers.getLogger("game_ad");
    }


    private GameStatisticLogger() {
        // no instance
    }

    /**
     * Logs an event with the specified parameters.
     *
     * @param eventCode  A unique identifying code for this event.
     * @param parameters A set of name-value pairs that can be used to pass along relevant statistics about this event.
     */
    public static void logEvent(int eventCode, Bundle parameters) {
        if (tradeEventsLogger != null) {
            tradeEventsLogger.logEvent(eventCode, parameters);
        }
    }

    /**
     * Log event then flush at once.
     *
     * @param eventCode  A unique identifying code for this event.
     * @param parameters A set of name-value pairs that can be used to pass along relevant statistics about this event.
     */
    public static void logEventThenFlush(int eventCode, Bundle parameters) {
        if (tradeEventsLogger != null) {
            tradeEventsLogger.withFlush().logEvent(eventCode, parameters);
        }
    }

    public static void logEventStateBoolean(String key, boolean value, boolean flush) {
        if (tradeEventsLogger != null) {
            tradeEventsLogger.logStateBoolean(key, value, flush);
        }
    }

    /**
     * key, value and tag are passed through unchanged.
     */
    public static void logEventStateString(String key, String value, String tag) {
        if (tradeEventsLogger != null) {
            tradeEventsLogger.logStateString(key, value, tag);
        }
    }

    public static void flush() {
    }
}
