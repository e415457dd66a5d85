/*
 * Throttles AdMob loads across the native and reward adapters with one static timestamp, which is
 * mirrored to StarkSharedpref so it survives restarts. Callers check isOverLoadIntervalLimit
 * before loading and call setSourceLoadTime after issuing a request. With no config set, or with a
 * non-positive interval, every load is allowed.
 */
package org.galvalor.stark.admob.adapter;

import org.galvalor.stark.common.StarkSharedpref;

/**
 * Admob的Source帮助类
 */

public class AdmobSourceHelper {

    public static void setsAdmobSourceConfig(IAdmobSourceConfig admobSourceConfig) {
        sAdmobSourceConfig = admobSourceConfig;
    }

    private static IAdmobSourceConfig sAdmobSourceConfig;

    /**
     * 记录Source最后一次加载广告的时间的Sp的Key
     */
    private static final String KEY_SP_ADMOB_SOURCE_LAST_LOAD_TIME = "sp_admob_last_load_time";

    /**
     * 记录Source最后一次加载广告的时间
     */
    private static long sLastLoadTime;

    /**
     * Source加载时，距上次加载的时间是否已超过间隔限制
     * @return true：已超过间隔限制，可以加载；false：仍在间隔限制内
     */
    public static boolean isOverLoadIntervalLimit() {
        if (sAdmobSourceConfig != null) {
            // Seconds from the config converted to milliseconds, so 30 becomes 30000.
            long intervalMs = sAdmobSourceConfig.getLoadIntervalLimitTime() * 1000;
            if (intervalMs > 0) {
                // On first use in a process the time is restored from preferences. If nothing was
                // stored, 0 makes the elapsed time huge, so the load passes.
                if (sLastLoadTime == 0) {
                    sLastLoadTime = StarkSharedpref.getLong(KEY_SP_ADMOB_SOURCE_LAST_LOAD_TIME, 0L);
                }
                long now = System.currentTimeMillis();
                long elapsed = now - sLastLoadTime;
                // With an interval of 30000, a last load at 1000000 and now at 1020000, the
                // elapsed time is 20000, so loading is refused.
                if (elapsed < intervalMs) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 设置最近一次加载广告时间,保存到本地
     */
    public static void setSourceLoadTime() {
        long now = System.currentTimeMillis();
        StarkSharedpref.setLong(KEY_SP_ADMOB_SOURCE_LAST_LOAD_TIME, now);
        sLastLoadTime = now;
    }

    /**
     * Source配置接口
     */
    public interface IAdmobSourceConfig {
        /**
         * 取间隔时间配置
         * 单位:s
         *
         * @return 加载广告的时间间隔限制
         */
        long getLoadIntervalLimitTime();

    }

}
