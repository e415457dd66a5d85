/*
 * Gives static access to the shared GlobalConfig using the context from StarkGlobalParameter, and
 * converts its minute and second settings to milliseconds. Loading and reloading happen on Bolts
 * background threads, so the property file is read off the calling thread. Each getter fetches the
 * current instance on every call, so values change after a reload completes.
 */
package org.galvalor.stark.config;

import android.text.TextUtils;

import bolts.Task;

import java.util.concurrent.Callable;

import org.galvalor.stark.core.StarkGlobalParameter;

public class StarkRemoteConfig {
    private static final String TAG = "Stark.StarkRemoteConfig";
    private static final boolean DEBUG = GlobalConfig.DEBUG;

    /**
     * Warms the singleton in the background so that later getters find it already built. makeVoid
     * drops the Task's result.
     */
    public static void asyncLoadConfig() {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                loadConfig();
                return null;
            }
        }).makeVoid();
    }

    public static void loadConfig() {
        // Calling getInstance is enough to load the configuration, because building the instance
        // reads the file.
        GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext());
    }

    public static void reload(final String fileName) {
        // Only a change to the global property file triggers a rebuild, and any other file name is
        // ignored.
        if (!TextUtils.equals(GlobalConfig.REMOTE_CONFIG_NAME,fileName)) {
            return;
        }
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The swap happens later on a background thread, so getters called just after
                // reload may still return old values.
                GlobalConfig.reload(StarkGlobalParameter.getStarkContext());
                return null;
            }
        }).makeVoid();
    }

    // source类 预缓存超时
    public static long getSourceExpriedTime(String pid) {
        GlobalConfig globalConfig = GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext());
        // Minutes to milliseconds: the default 45 becomes 45 × 60000 = 2,700,000 ms.
        return globalConfig.getSourceExpriedTimeMinute(pid) * (60L * 1000);
    }

    // source 单个类 网络请求超时
    public static long getSourceRequestTimeout(String pid) {
        GlobalConfig globalConfig = GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext());
        // Seconds to milliseconds: the default 30 becomes 30,000 ms.
        return globalConfig.getSourceRequestTimeoutSecond(pid) * 1000L;
    }

    // 高级策略里对source的网络请求等待时间
    public static long getBestWaitingTimeSecond(String pid) {
        GlobalConfig globalConfig = GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext());
        // Returns milliseconds even though the name ends in Second: the default 15 becomes 15,000.
        return globalConfig.getBestWaitingTimeSecond(pid) * 1000L;
    }

    // 高级策略是否开启
    public static boolean isAdvancedStrategyOn() {
        GlobalConfig globalConfig = GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext());
        return globalConfig.isAdvancedStrategyOn();
    }

    // 高级策略超时时间
    public static int getAdStrategyTimeoutMs() {
        GlobalConfig globalConfig = GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext());
        return globalConfig.getAdStrategyTimeoutMs();
    }

    /**
     * 提交collect数据，数据存储上限
     * @return 数据量
     */
    public static int getOfferCollectUploadCount() {
        GlobalConfig globalConfig = GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext());
        return globalConfig.getOfferCollectUploadCount();
    }

    /**
     * 是否开启collect行为上报
     * @return 开关
     */
    public static boolean isOfferCollectEnable() {
        GlobalConfig globalConfig = GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext());
        return globalConfig.isOfferCollectEnable();
    }

    /**
     * collect 行为上报时间间隔
     * @return 分钟数
     */
    public static int getOfferCollectUploadIntervalMinutes() {
        GlobalConfig globalConfig = GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext());
        return globalConfig.getOfferCollectUploadIntervalMinutes();
    }

    /**
     * 上传collect 数据的url
     * @return url 地址
     */
    public static String getOfferCollectURL() {
        GlobalConfig globalConfig = GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext());
        return globalConfig.getOfferCollectURL();
    }
}
