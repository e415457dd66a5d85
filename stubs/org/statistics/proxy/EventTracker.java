/*
 * Stand-in for the maker's event-tracker proxy (not served by any registry): holds the one
 * callback that the host sets and hands each event on to it. The event ids are the stand-in's.
 */
package org.statistics.proxy;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventTracker {
    public static final int KEYED_EVENT_ID = 1;
    public static final int EVENT_ID = 2;

    public interface EventCallback {
        void logEvent(String eventKey, int eventId, Bundle bundle);

        void logEvent(int eventId, Bundle bundle);

        void logEventThenFlush(int eventId, Bundle bundle);

        void logEventStateBoolean(String eventName, boolean eventState, boolean forceUpdate);

        void logEventStateString(String eventName, String eventState, String paramKey);

        void onFloatingViewVisible(String eventName);

        void onFloatingViewGone(String eventName);

        void onFloatingViewShownAtDuration(String eventName, long mills);
    }

    private static volatile EventCallback sCallback;
    /** Every event, also those logged with no callback set: key (or null) and params. */
    public static final List<Object[]> EVENTS = new CopyOnWriteArrayList<>();

    private EventTracker() {
    }

    public static void setEventCallback(EventCallback callback) {
        sCallback = callback;
    }

    public static void logEvent(String key, Bundle bundle) {
        EVENTS.add(new Object[]{key, bundle});
        EventCallback callback = sCallback;
        if (callback != null) callback.logEvent(key, KEYED_EVENT_ID, bundle);
    }

    public static void logEvent(Bundle bundle) {
        EVENTS.add(new Object[]{null, bundle});
        EventCallback callback = sCallback;
        if (callback != null) callback.logEvent(EVENT_ID, bundle);
    }

    public static void reset() {
        EVENTS.clear();
        sCallback = null;
    }
}
