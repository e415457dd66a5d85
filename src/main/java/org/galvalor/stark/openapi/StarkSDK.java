/*
 * Entry point that starts the ad SDK once per process and exposes its global state. init validates
 * its arguments, stores the application context and configuration in static fields and marks the
 * SDK initialized. It then loads the remote config and product tag on a background thread, while
 * the configured ad sources are set up on the calling thread. Activity setup creates each named
 * source through NetWorkFactory, and the Activity lifecycle methods forward to the
 * StarkLifecycleManager singleton. The static getters read the stored configuration, which stays
 * null until init succeeds.
 */
package org.galvalor.stark.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import bolts.Task;

import common.process.ProcessUtils;

import java.util.List;
import java.util.concurrent.Callable;

import org.homeplanet.channel.AdActivityProvider;
import org.galvalor.stark.common.MetaDataUtils;
import org.galvalor.stark.config.GlobalConfig;
import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.adapter.NetWorkFactory;
import org.galvalor.stark.core.task.TrackingInitializer;
import org.galvalor.stark.core.upload.OfferUploader;

public class StarkSDK {
    public static final String TAG = "StarkSDK";
    public static final boolean DEBUG = false;

    /**
     * stark sdk context
     */
    private static Context context;

    /**
     * A/E brand，default is E brand
     */
    private static boolean aBrandEnabled = false;

    /**
     * Stark sdk init status
     */
    private static boolean initialized = false;

    /**
     * Set only by the first init that gets past the initialized check; getters treat null as not
     * initialized.
     */
    private static StarkConfiguration configuration;

    /**
     * Read from the stark_vc manifest meta-data during init; it stays 0 if that lookup throws.
     */
    private static int sdkVersionCode;

    /**
     * 根据Application初始化
     *
     * @param applicationContext  应用的Application
     * @param starkConfiguration  配置
     * @param mainProcessName     主进程的名字
     */
    public static void init(Application applicationContext, StarkConfiguration starkConfiguration, String mainProcessName) {
        // Checked before getApplicationContext is called, so a null Application gives a clear
        // message instead of a NullPointerException.
        if (applicationContext == null) {
            throw new IllegalStateException("The application parameter is empty");
        }
        init(applicationContext.getApplicationContext(), applicationContext, starkConfiguration, mainProcessName);
    }

    /**
     * 根据Context初始化
     *
     * @param mainProcessName    主进程的名字
     * @deprecated initialize stark sdk with an Application instead
     */
    @Deprecated
    public static void init(Context mContext, StarkConfiguration starkConfiguration, String mainProcessName) {
        // Passes no Application, so StarkGlobalParameter's application stays as it was unless
        // setApplication is called.
        init(mContext, null, starkConfiguration, mainProcessName);
    }

    /**
     * 根据Context初始化
     *
     * @param mContext            上下文
     * @param applicationContext  应用的Application，可为空
     * @param starkConfiguration  配置
     * @param mainProcessName     主进程的名字
     */
    public static void init(Context mContext, Application applicationContext, StarkConfiguration starkConfiguration, String mainProcessName) {
        // These three checks run before the initialized test, so bad arguments throw even after
        // the SDK has started.
        if (mContext == null) {
            throw new IllegalStateException("The Context parameter is empty");
        }

        if (starkConfiguration == null) {
            throw new IllegalStateException("Must config the stark configuration first!!");
        }

        if (TextUtils.isEmpty(mainProcessName)) {
            throw new IllegalStateException("MainProcessName parameter is empty");
        }

        // A second call returns here without applying its configuration, so the first
        // configuration stays in effect for the process.
        if (initialized) {
            return;
        }

        context = mContext.getApplicationContext();
        //配置基础上下文参数
        StarkGlobalParameter.sContext = mContext.getApplicationContext();
        if (null != applicationContext) {
            StarkGlobalParameter.setStarkApplication(applicationContext);

        }
        // The flag is set before the remaining steps, so if one of them throws, a later init call
        // returns early instead of redoing the work.
        initialized = true;
        configuration = starkConfiguration;
        aBrandEnabled = configuration.isABrand();

        try {
            sdkVersionCode = MetaDataUtils.getMetaDataInt(mContext, "stark_vc");
        } catch (Exception e) {
        }
        // Remote config loading and the first product tag lookup run off the calling thread. Any
        // failure there stays inside the Task and is never thrown to init's caller.
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                StarkRemoteConfig.loadConfig();
                getProductTag(context);
                return null;
            }
        }).makeVoid();

        //部分初始化代码块
        initToInitSources(context);

        // only in the main process
        if (mainProcessName.equals(ProcessUtils.getCurrentProcessName())) {
            TrackingInitializer.getInstance(context).start();
        }

        OfferUploader.uploadIfDue();

    }

    public static void setApplication(Application application) {
        //配置基础上下文参数
        StarkGlobalParameter.setStarkApplication(application);
    }

    public static boolean isABrand() {
        return aBrandEnabled;
    }

    /**
     * 用于初始化GDPR中的状态变量
     */
    public static void initConsent(Context context) {
        StarkConsentSupport.init(context);
    }

    /**
     * 用于动态重新加载远程配置
     */
    public static void reloadConfig(String appVersionName) {
        StarkRemoteConfig.reload(GlobalConfig.REMOTE_CONFIG_NAME);
    }

    public static boolean isIsInitialized() {
        return initialized;
    }

    public static StarkConfiguration getStarkConfiguration() {
        return configuration;
    }

    public static StarkParameter getStarkParameter() {
        // Returns null before init instead of throwing.
        return configuration == null ? null : configuration.getStarkParameter();
    }

    /**
     * volatile, so a tag written inside the lock is seen by threads that read it on the fast path
     * outside the lock.
     */
    private volatile static String productTagCache;

    /**
     * get the ProductTag, read once and cached
     *
     * @param context the Context of sdk
     * @return the product tag string
     */
    public static String getProductTag(Context context) {
        // A null Context gives an empty string. Otherwise the method returns the cache, which is
        // still null if no lookup has found a tag yet.
        if (context == null) {
            return "";
        }

        // Double-checked: the unlocked test skips locking once a tag is cached, and the second
        // test inside the lock stops two threads that both saw it empty from looking it up twice.
        if (TextUtils.isEmpty(productTagCache)) {
            synchronized ("LOCK_SYNC") {
                if (TextUtils.isEmpty(productTagCache)) {
                    List<String> products = AdActivityProvider.getProductTags(context);
                    // Only the first tag is kept. A null or empty list leaves the cache empty, so
                    // the lookup is retried on the next call.
                    if (products != null && !products.isEmpty()) {
                        productTagCache = products.get(0);
                    }
                }
            }
        }

        return productTagCache;
    }

    /**
     * init source list from configuration
     */
    private static void initToInitSources(Context baseContext) {
        if (configuration == null) {
            return;
        }

        List<String> initialAdSourceList = configuration.getToInitSourceList();
        // The list is never null because the builder starts it empty; empty or null names inside
        // it are skipped one by one.
        if (!initialAdSourceList.isEmpty()) {
            for (String sourceStr : initialAdSourceList) {
                if (TextUtils.isEmpty(sourceStr)) {
                    continue;
                }

                try {
                    BaseCustomNetWork network = NetWorkFactory.createNetWork(sourceStr);
                    // A null factory result, or a source that reports no support, is skipped
                    // without calling init.
                    if (network != null && network.isSupport()) {
                        network.init(baseContext);
                    }
                } catch (Exception e) {
                    //any subsource exception, catch it without effect others
                }
            }
        }
    }

    public static int getSdkVersionCode() {
        return sdkVersionCode;
    }

    /**
     * @return true, isStarkDebug
     */
    public static boolean isStarkDebug() {
       // Any positive debug type counts as debug. For example, type 1 gives true, while 0 or a
       // negative value gives false.
       return getStarkDebugType() > 0;
    }

    /**
     * @return The StarkDebugType of StarkSdk, 0 when not configured
     */
    public static int getStarkDebugType() {
        // Returns 0 before init, which isStarkDebug reads as off.
        return configuration == null ? 0 : configuration.getStarkParameter().getStarkDebugType();
    }

    /**
     * 为不同渠道的AD源初始化用户的Activity
     *
     * @param activity          for communication and interaction.
     * @param initSupportArrays demand data
     */
    public static void initActivity(Activity activity, String[] initSupportArrays) {
        // Throws IllegalStateException for a null Activity or array before any source is touched.
        initActivityWithList(activity, initSupportArrays);
    }

    private static void initActivityWithList(Activity activity, String[] initSupportArrays) {
        if (activity == null) {
            throw new IllegalStateException("The Activity parameter is empty");
        }

        if (initSupportArrays == null) {
            throw new IllegalStateException("Must config the stark list first!!");
        }

        initActivities(activity, initSupportArrays);
    }

    private static void initActivities(Activity activity, String[] initializerSourceList) {
        for (String sourceStr : initializerSourceList) {
            if (!TextUtils.isEmpty(sourceStr)) {
                try {
                    BaseCustomNetWork network = NetWorkFactory.createNetWork(sourceStr);
                    if (network != null && network.isSupport()) {
                        network.initActivity(activity);

                        // Recorded only after a supported source has initialized the Activity, so
                        // an array with no supported source leaves the main Activity unchanged.
                        // With several supported sources, the same Activity is recorded again each
                        // time.
                        StarkLifecycleManager.getInstance(activity.getApplicationContext()).updateMainActivity(activity);
                    }
                } catch (Exception e) {
                    //any subsource exception, catch it without effect others
                }
            }
        }
    }

    /**
     * stark onCreate
     */
    public static void onCreate(@NonNull Activity activity) {
        // The Activity also serves as the Context for getInstance, which ignores it once the
        // singleton exists.
        StarkLifecycleManager.getInstance(activity).onCreate(activity);
    }

    /**
     * stark onStart
     */
    public static void onStart(@NonNull Activity activity) {
        StarkLifecycleManager.getInstance(activity).onStart(activity);
    }

    /**
     * stark onPause
     */
    public static void onPause(@NonNull Activity activity) {
        StarkLifecycleManager.getInstance(activity).onPause(activity);
    }

    /**
     * stark onResume
     */
    public static void onResume(@NonNull Activity activity) {
        // Also makes this Activity the main one, after the lifecycle listeners have run.
        StarkLifecycleManager.getInstance(activity).onResume(activity);
    }

    /**
     * stark onRestart
     */
    public static void onRestart(@NonNull Activity activity) {
        StarkLifecycleManager.getInstance(activity).onRestart(activity);
    }

    /**
     * stark onStop
     */
    public static void onStop(@NonNull Activity activity) {
        StarkLifecycleManager.getInstance(activity).onStop(activity);
    }

    /**
     * stark onDestroy
     */
    public static void onDestroy(@NonNull Activity activity) {
        StarkLifecycleManager.getInstance(activity).onDestroy(activity);
    }

    /**
     * stark onBackPressed
     */
    public static void onBackPressed(@NonNull Activity activity) {
        StarkLifecycleManager.getInstance(activity).onBackPressed(activity);
    }

    /**
     * 通过后台配置的方式，来判断广告位是否被关闭
     *
     * @param context    上下文
     * @param positionId 广告位id
     * @return true，广告位已经被后台关闭，不能请求，false广告位被打开，正常请求
     */
    public static boolean isAdPositionClosed(Context context, String positionId) {
        GlobalConfig mGlobalConfig = GlobalConfig.getInstance(context);
        // Inverts GlobalConfig's open check, so true means the position is switched off by
        // configuration.
        return !mGlobalConfig.isPositionOpen(positionId);
    }

}
