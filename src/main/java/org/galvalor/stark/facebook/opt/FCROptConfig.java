/*
 * Keeps one shared, lazily created property config, read from the file named by
 * REMOTE_CONFIG_NAME, with typed reads and defaults for an optimization switch, its time in
 * milliseconds, and per-ad-id durations.
 */
package org.galvalor.stark.facebook.opt;

import android.content.Context;

import common.config.BasePropConfig;

public class FCROptConfig extends BasePropConfig {

    public static final String REMOTE_CONFIG_NAME = "stark_f_opt.prop";
    /**
     * volatile lets the double-checked null test in getInstance see a fully built instance without
     * locking.
     */
    private static volatile FCROptConfig INSTANCE = null;

    private FCROptConfig(final Context context) {
        super(context, REMOTE_CONFIG_NAME);
    }

    public static FCROptConfig getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (FCROptConfig.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FCROptConfig(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Replaces the instance unconditionally; any caller still holding the old reference keeps
     * reading the old values.
     */
    public static void reload(Context context) {
        synchronized (FCROptConfig.class) {
            INSTANCE = new FCROptConfig(context.getApplicationContext());
        }
    }

    public boolean isEnableFROpt() {
        // Any positive value enables the feature; a missing key, 0 or a negative value disables
        // it.
        return getInt("fr.opt.e", 0) > 0;
    }

    public long getFROptTime() {
        // A negative value falls back to 2000, but 0 is kept as is.
        long time = getLong("fr.opt.ms", 2000L);
        if (time < 0L) {
            time = 2000L;
        }

        return time;
    }

    public long getFCDMS(String adid) {
        // The key is the ad id plus "_FC_D_MS", for example "abc_FC_D_MS". A missing key gives 0,
        // and a negative value gives 1000.
        long time = getLong(adid + "_FC_D_MS", 0L);
        if (time < 0L) {
            time = 1000L;
        }

        return time;
    }
}
