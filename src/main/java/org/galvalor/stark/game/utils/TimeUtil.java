package org.galvalor.stark.game.utils;

public class TimeUtil {

    /**
     * The time from start to end; 0 when start was never set or end comes before it.
     */
    public static long getTakeTime(long start, long end) {
        if (start <= 0 || end < start) {
            return 0;
        }
        return end - start;
    }
}
