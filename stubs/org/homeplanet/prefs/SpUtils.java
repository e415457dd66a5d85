/*
 * Stand-in for the maker's SharedPreferences helper (not served by any registry). Every call names
 * the preferences file and key; a null context reads the default and writes nothing.
 */
package org.homeplanet.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class SpUtils {
    private SpUtils() {
    }

    private static SharedPreferences sp(Context ctx, String file) {
        return ctx == null ? null : ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor edit(Context ctx, String file) {
        SharedPreferences sp = sp(ctx, file);
        return sp == null ? null : sp.edit();
    }

    public static String getString(Context ctx, String file, String key, String def) {
        SharedPreferences sp = sp(ctx, file);
        return sp == null ? def : sp.getString(key, def);
    }

    public static void putString(Context ctx, String file, String key, String value) {
        SharedPreferences.Editor e = edit(ctx, file);
        if (e != null) e.putString(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String file, String key, boolean def) {
        SharedPreferences sp = sp(ctx, file);
        return sp == null ? def : sp.getBoolean(key, def);
    }

    public static void putBoolean(Context ctx, String file, String key, boolean value) {
        SharedPreferences.Editor e = edit(ctx, file);
        if (e != null) e.putBoolean(key, value).apply();
    }

    public static void setBoolean(Context ctx, String file, String key, boolean value) {
        putBoolean(ctx, file, key, value);
    }

    public static int getInt(Context ctx, String file, String key, int def) {
        SharedPreferences sp = sp(ctx, file);
        return sp == null ? def : sp.getInt(key, def);
    }

    public static void putInt(Context ctx, String file, String key, int value) {
        SharedPreferences.Editor e = edit(ctx, file);
        if (e != null) e.putInt(key, value).apply();
    }

    public static void setInt(Context ctx, String file, String key, int value) {
        putInt(ctx, file, key, value);
    }

    public static long getLong(Context ctx, String file, String key, long def) {
        SharedPreferences sp = sp(ctx, file);
        return sp == null ? def : sp.getLong(key, def);
    }

    public static void putLong(Context ctx, String file, String key, long value) {
        SharedPreferences.Editor e = edit(ctx, file);
        if (e != null) e.putLong(key, value).apply();
    }

    /** A copy the caller may edit, or null when the key is absent. */
    public static Set<String> getStringSet(Context ctx, String file, String key) {
        SharedPreferences sp = sp(ctx, file);
        Set<String> set = sp == null ? null : sp.getStringSet(key, null);
        return set == null ? null : new HashSet<>(set);
    }

    public static void putStringSet(Context ctx, String file, String key, Set<String> value) {
        SharedPreferences.Editor e = edit(ctx, file);
        if (e != null) e.putStringSet(key, value == null ? null : new HashSet<>(value)).apply();
    }

    public static void remove(Context ctx, String file, String key) {
        SharedPreferences.Editor e = edit(ctx, file);
        if (e != null) e.remove(key).apply();
    }

    public static void clear(Context ctx, String file) {
        SharedPreferences.Editor e = edit(ctx, file);
        if (e != null) e.clear().apply();
    }
}
