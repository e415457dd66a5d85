/* Stand-in for the maker's event logger (not served by any registry): records into AnalyticsLoggers. */
package analytics.event;

import android.os.Bundle;

import org.alex.analytics.AnalyticsLoggers;

public class EventLogger {
    private final String name;
    private boolean flushNext;

    public EventLogger(String name) {
        this.name = name;
    }

    public synchronized void logEvent(int eventId, Bundle params) {
        boolean flush = flushNext;
        flushNext = false;
        AnalyticsLoggers.record(new AnalyticsLoggers.Event(name, eventId,
                params == null ? null : new Bundle(params), flush, null));
    }

    public void log(int eventId, Bundle params) {
        logEvent(eventId, params);
    }

    /** The next event is recorded as flushed. */
    public synchronized EventLogger withFlush() {
        flushNext = true;
        return this;
    }

    public void logStateBoolean(String key, boolean value, boolean flush) {
        Bundle params = new Bundle();
        params.putBoolean(key, value);
        AnalyticsLoggers.record(new AnalyticsLoggers.Event(name, 0, params, flush, key));
    }

    public void logStateString(String key, String value, String tag) {
        Bundle params = new Bundle();
        params.putString(key, value);
        AnalyticsLoggers.record(new AnalyticsLoggers.Event(name, 0, params, false, tag));
    }
}
