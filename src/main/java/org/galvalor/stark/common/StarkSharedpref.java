/*
 * Provides typed get, set, remove and clear wrappers over a single shared-preferences file named
 * by NAME, all routed through SpUtils. Every call reads the static StarkGlobalParameter.sContext
 * at call time rather than caching it.
 */
package org.galvalor.stark.common;

import org.homeplanet.prefs.SpUtils;
import org.galvalor.stark.core.StarkGlobalParameter;

public class StarkSharedpref {

    /**
     * Every key in this class shares this one file, so keys must be unique across all callers, and
     * clear() wipes all of them together.
     */
    private static final String NAME = "stark_common_sp";

    public static void setString(String key, String value) {
        SpUtils.putString(StarkGlobalParameter.sContext, NAME, key, value);
    }

    /**
     * defaultValue is handed to SpUtils to return when the key is absent.
     */
    public static String getString(String key, String defaultValue) {
        return SpUtils.getString(StarkGlobalParameter.sContext, NAME, key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        SpUtils.putBoolean(StarkGlobalParameter.sContext, NAME, key, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return SpUtils.getBoolean(StarkGlobalParameter.sContext, NAME, key, defaultValue);
    }

    public static void setInt(String key, int value) {
        SpUtils.putInt(StarkGlobalParameter.sContext, NAME, key, value);
    }

    public static int getInt(String key, int defaultValue) {
        return SpUtils.getInt(StarkGlobalParameter.sContext, NAME, key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return SpUtils.getLong(StarkGlobalParameter.sContext, NAME, key, defaultValue);
    }

    public static void setLong(String key, long value) {
        SpUtils.putLong(StarkGlobalParameter.sContext, NAME, key, value);
    }

    public static void remove(String key) {
        SpUtils.remove(StarkGlobalParameter.sContext, NAME, key);
    }

    /**
     * Removes every key stored in this file, not only the keys written by one caller.
     */
    public static void clear() {
        SpUtils.clear(StarkGlobalParameter.sContext, NAME);
    }
}
