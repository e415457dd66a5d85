/*
 * Reads the click reporting switch from the "athene_click.prop" config through a lazily created
 * singleton, built once from the application context.
 */
package com.tools.athene;

import android.content.Context;

import common.config.BasePropConfig;

/**
 * 监测事件开关
 */

public class ClickConfig extends BasePropConfig {

    private volatile static ClickConfig instance;

    private ClickConfig(Context context) {
        super(context, "athene_click.prop");
    }

    static ClickConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (ClickConfig.class) {
                if (instance == null) {
                    instance = new ClickConfig(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    boolean isClickEnabled() {
        int result = getInt("a.c.l.e", 1);
        // A missing key counts as 1, which is on. Any value outside 0 to 1, such as 2 or -1, is
        // forced to 0, so only exactly 1 enables reporting.
        result = (result < 0 || result > 1) ? 0 : result;
        return result == 1;
    }

}
