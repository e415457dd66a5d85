/*
 * Rate-limits loads with two timestamps. One is the last load time; the other is the last time
 * loading was flagged as too frequent. Each is kept both in a static field and through
 * StarkSharedpref. Callers record events with setSourceLoadTime and setLoadedTooFrequently, then
 * ask isOverLoadIntervalLimit and isOverTooFrequentProtection before loading. Both checks compare
 * elapsed wall-clock milliseconds with a limit in seconds from an IFbSourceConfig. Until
 * setsFbSourceConfig provides one, both checks always allow loading.
 */
package org.galvalor.stark.facebook.opt;

import org.galvalor.stark.common.StarkSharedpref;

public class FbSourceHelper {
    private final static String TAG = "Stark.FbSourceHelper";
    private static final boolean DEBUG = false;

    private static final String KEY_SP_FB_SOURCE_LAST_LOAD_TIME = "sp_fb_last_load_time";
    private static final String KEY_SP_FB_SOURCE_LOADED_TOO_FREQUENTLY_TIME = "sp_fb_loaded_too_frequently";
    private static long sLastLoadTime;
    private static long sLastLoadedTooFrequentlyTime;

    /**
     * 记录本次加载时间；用于判断两次加载的间隔是否大于设置的间隔限制时间
     */
    public static void setSourceLoadTime() {
        long now = System.currentTimeMillis();
        StarkSharedpref.setLong(KEY_SP_FB_SOURCE_LAST_LOAD_TIME, now);
        sLastLoadTime = now;
    }

    private static IFbSourceConfig sFbSourceConfig;

    public static void setsFbSourceConfig(IFbSourceConfig config) {
        FbSourceHelper.sFbSourceConfig = config;
    }

    /**
     * 配置的间隔时间，和上次加载的时间比较。
     * @return true：可以加载；false:不可加载；
     */
    public static boolean isOverLoadIntervalLimit() {
        if (sFbSourceConfig == null) {
            return true;
        }
        // The config value is in seconds; 0 or a negative value turns the check off.
        long timeMs = sFbSourceConfig.getLoadIntervalLimitTime() * 1000L;

        if (timeMs <= 0) {
            return true;
        }

        long lastLoadTime = sLastLoadTime;
        // 0 in the static field means the value has not been read yet, so it is loaded from the
        // preference once. If the preference also holds 0, the elapsed time is huge and loading is
        // allowed.
        if (lastLoadTime == 0) {
            lastLoadTime = StarkSharedpref.getLong(KEY_SP_FB_SOURCE_LAST_LOAD_TIME, 0);
            sLastLoadTime = lastLoadTime;
        }

        long now = System.currentTimeMillis();

        // For example, a 30 s limit gives 30000 ms. A load 10000 ms ago returns false, and one
        // 30000 ms ago returns true. If the clock moved backwards the difference is negative,
        // which returns false.
        boolean overTime = (now-lastLoadTime) >= timeMs;
        if (!overTime) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 配置过于频繁保护时间，和上次加载过于频繁的时间比较。
     * @return true：可以加载；false:不可加载；
     */
    public static boolean isOverTooFrequentProtection() {
        if (sFbSourceConfig == null) {
            return true;
        }
        long timeMs = sFbSourceConfig.getTooFrequentProtectionTime() * 1000L;

        if (timeMs <= 0) {
            return true;
        }
        // Uses the same lazy read as the interval check, with its own field and preference key.
        long lastLoadTime = sLastLoadedTooFrequentlyTime;
        if (lastLoadTime == 0) {
            lastLoadTime = StarkSharedpref.getLong(KEY_SP_FB_SOURCE_LOADED_TOO_FREQUENTLY_TIME, 0);
            sLastLoadedTooFrequentlyTime = lastLoadTime;
        }

        long now = System.currentTimeMillis();

        boolean overTime = (now-lastLoadTime) >= timeMs;
        if (!overTime) {
            return false;
        } else {
            return true;
        }
    }

    public static void setLoadedTooFrequently() {
        long now = System.currentTimeMillis();
        StarkSharedpref.setLong(KEY_SP_FB_SOURCE_LOADED_TOO_FREQUENTLY_TIME, now);
        sLastLoadedTooFrequentlyTime = now;
    }

    public interface IFbSourceConfig {
        long getLoadIntervalLimitTime();
        long getTooFrequentProtectionTime();
    }
}
