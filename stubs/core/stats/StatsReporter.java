/*
 * Stand-in for the maker's internal step counter service (not served by any registry; not
 * rebuilt): each step id is accepted and dropped.
 */
package core.stats;

import android.content.Context;

public final class StatsReporter {
    private StatsReporter() {
    }

    public static void recordEvent(Context context, int eventId) {
    }
}
