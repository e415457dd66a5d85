/*
 * Stand-in for the maker's analytics library (not served by any registry): one event logger per
 * name and one simplify logger per type. Every event is kept in memory and handed on to the
 * tracker that the host registers.
 */
package org.alex.analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import analytics.event.EventLogger;

public final class AnalyticsLoggers {

    /** The host's tracker: hears every event that any logger records. */
    public interface Tracker {
        void onEvent(Event event);
    }

    /** One recorded event: an event id with its params, a state, or a simplify-logger line. */
    public static final class Event {
        public final String logger;
        public final int eventId;
        public final Bundle params;
        public final boolean flush;
        public final String text;

        public Event(String logger, int eventId, Bundle params, boolean flush, String text) {
            this.logger = logger;
            this.eventId = eventId;
            this.params = params;
            this.flush = flush;
            this.text = text;
        }
    }

    public static final class SimplifyLogger {
        private final SimplifyLogType type;

        SimplifyLogger(SimplifyLogType type) {
            this.type = type;
        }

        public void log(String text) {
            record(new Event(type.name(), 0, null, false, text));
        }
    }

    private static final Map<String, EventLogger> sLoggers = new ConcurrentHashMap<>();
    private static final List<Event> sEvents = new CopyOnWriteArrayList<>();
    private static volatile Tracker sTracker;

    private AnalyticsLoggers() {
    }

    public static EventLogger getEventLogger(String name) {
        EventLogger logger = sLoggers.get(name);
        if (logger == null) {
            logger = new EventLogger(name);
            EventLogger old = ((ConcurrentHashMap<String, EventLogger>) sLoggers).putIfAbsent(name, logger);
            if (old != null) logger = old;
        }
        return logger;
    }

    public static EventLogger getLogger(String name) {
        return getEventLogger(name);
    }

    public static EventLogger create(String name) {
        return getEventLogger(name);
    }

    public static SimplifyLogger getSimplifyLogger(SimplifyLogType type) {
        return new SimplifyLogger(type);
    }

    public static void setTracker(Tracker tracker) {
        sTracker = tracker;
    }

    public static void record(Event event) {
        sEvents.add(event);
        Tracker tracker = sTracker;
        if (tracker != null) tracker.onEvent(event);
    }

    /** The events recorded so far, for one logger name (or type name). */
    public static List<Event> events(String logger) {
        List<Event> out = new ArrayList<>();
        for (Event e : sEvents) {
            if (e.logger.equals(logger)) out.add(e);
        }
        return out;
    }

    public static void reset() {
        sEvents.clear();
        sTracker = null;
    }
}
