/*
 * Serves typed settings read from the property file named by REMOTE_CONFIG_NAME through
 * BasePropConfig. One instance is built lazily and shared, and reload swaps it for a freshly built
 * one. Each getter reads a key with a default, and most also replace out-of-range values with that
 * same default.
 */
package org.galvalor.stark.config;

import android.content.Context;
import android.text.TextUtils;

import common.config.BasePropConfig;

public class GlobalConfig extends BasePropConfig {
    public static final String TAG = "GlobalConfig";
    public static final boolean DEBUG = false;

    public static final String REMOTE_CONFIG_NAME = "stark_global.prop";

    /**
     * Volatile so that the double-checked locking in getInstance never sees a partly built object.
     */
    private static volatile GlobalConfig INSTANCE;

    public static final String DEFAULT_ID = "test_001";

    private GlobalConfig(Context context) {
        super(context,REMOTE_CONFIG_NAME);
    }

    public static GlobalConfig getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (GlobalConfig.class) {
                if (INSTANCE == null) {
                    // The application context is kept so the long-lived singleton does not hold on
                    // to an Activity.
                    INSTANCE = new GlobalConfig(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Always builds a new instance under the same lock. Callers that already hold the old instance
     * keep reading the old values.
     */
    public static void reload(Context context) {
        synchronized (GlobalConfig.class) {
            INSTANCE = new GlobalConfig(context.getApplicationContext());
        }
    }

    public long getSourceExpriedTimeMinute(String pid) {
        // Zero or negative values fall back to the default: a configured 0 or -5 gives 45 minutes.
        long t = getLong(pid + ".expired.t.minutes", 45);
        if (t > 0) {
            return t;
        }
        return 45;
    }

    public long getSourceRequestTimeoutSecond(String pid) {
        long t = getLong(pid + ".source.t.second", 30);
        if (t > 0) {
            return t;
        }
        return 30;
    }

    public long getBestWaitingTimeSecond(String pid) {
        long t = getLong(pid + ".bst.t.second",15);
        if (t > 0) {
            return t;
        }
        return 15;
    }

    public boolean isAdvancedStrategyOn() {
        int t = getInt("is.s.on", 1);
        return t > 0;
    }

    public int getAdStrategyTimeoutMs() {
        int t = getInt("ad.s.out.ms",3000);
        // Unlike the time settings above, 0 is accepted here, and only negative values become
        // 3000.
        if (t >=0) {
            return t;
        }
        return 3000;
    }

    /**
     * 提交collect数据，数据存储上限
     * @return 数据量
     */
    public int getOfferCollectUploadCount() {
        return getInt("offer.c.u.count",10);
    }

    /**
     * 是否开启collect行为上报
     * @return 开关
     */
    public boolean isOfferCollectEnable() {
        int e = getInt("offer.c.e",1);
        return e == 1;
    }

    /**
     * collect 行为上报时间间隔
     * @return 分钟数
     */
    public int getOfferCollectUploadIntervalMinutes() {
        return getInt("offer.c.u.interval.m",60);
    }

    /**
     * 上传collect 数据的url
     * @return url 地址
     */
    public String getOfferCollectURL() {
        return get("offer.c.url","");
    }

    public boolean isPositionOpen(String positionId) {
        // -1 means no usable value (the default). In that case every position is open except
        // DEFAULT_ID. An explicit 1 opens a position, and any other value, including 0, closes it.
        int i = getInt(positionId,-1);
        if (i == -1) {
            return !TextUtils.equals(DEFAULT_ID,positionId);
        }
        if (i == 1) {
            return true;
        }
        return false;
    }
}
