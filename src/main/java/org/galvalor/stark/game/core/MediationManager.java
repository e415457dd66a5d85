/*
 * Sets up the ad layer once per process through a synchronized singleton. On init it routes the
 * statistics tracker into the game logger, starts the cloud helper and consent support, and
 * registers lifecycle callbacks on the Application. A cloud update of the mediation type calls
 * resetMediation, which tells each of the rewarded, interstitial, banner and native dispatchers to
 * rebuild. The lifecycle callbacks treat the first activity created as the main one and forward
 * only its create, start, resume, pause and destroy events to all four dispatchers. When the main
 * activity is created, the callbacks also register a connectivity receiver and preload rewarded
 * and interstitial ads.
 */
package org.galvalor.stark.game.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.statistics.proxy.EventTracker;
import org.homeplanet.prefs.SpUtils;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.interstitial.SplashInterAdManager;
import org.galvalor.stark.game.logger.GameStatisticLogger;
import org.galvalor.stark.game.utils.NetworkChangedReceiver;
import org.galvalor.stark.openapi.StarkConsentSupport;

/**
 * @description 入口类
 */
public class MediationManager {
    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.MediationManager";
    /**
     * Created on the first getInstance call; the context passed on any later call is ignored.
     */
    private static MediationManager INSTANCE;
    private XalServiceHelper mXalServiceHelper;
    /**
     * Zero means the value has not been read yet; it is filled lazily from StarkAdCloudProp in
     * showSplashAd.
     */
    private int splashNewProCount;//新安装后不弹出开屏插屏的次数
    /**
     * Zero means not yet read, as with splashNewProCount; showSplashAd fills it lazily and passes
     * it straight to Handler.postDelayed.
     */
    private long splashShowDelayMs;//开屏插屏延迟展示的时间


    @NonNull
    public static synchronized MediationManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new MediationManager(context);
        }
        return INSTANCE;
    }

    private MediationManager(Context context) {
        mXalServiceHelper = new XalServiceHelper(context);
    }

    /**
     * Lifecycle callbacks only report activities created after registration, so the first activity
     * created after this call becomes the main one for forwarding.
     */
    public void init(@NonNull Application application) {
        initProxyAlexLogger();
        mXalServiceHelper.init();
        StarkConsentSupport.init(application.getApplicationContext());
        // The new type value is not used; any update of the watched cloud key triggers a full
        // reset of all four dispatchers.
        mXalServiceHelper.setRemoteUpdateListener(new XalServiceHelper.RmoteUpdateListener() {
            @Override
            public void onRmoteTypeUpdate(int newType) {
                resetMediation();
            }
        });
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    private void initProxyAlexLogger() {
        // Sends each event the statistics proxy reports on to GameStatisticLogger. The keyed
        // logEvent variant drops eventKey and logs by id only, and the three floating-view
        // callbacks do nothing.
        EventTracker.setEventCallback(new EventTracker.EventCallback() {
            @Override
            public void logEvent(String eventKey, int eventId, Bundle bundle) {
                GameStatisticLogger.logEvent(eventId, bundle);
            }

            @Override
            public void logEvent(int eventId, Bundle bundle) {
                GameStatisticLogger.logEvent(eventId, bundle);
            }

            @Override
            public void logEventThenFlush(int eventId, Bundle bundle) {
                GameStatisticLogger.logEventThenFlush(eventId, bundle);
            }

            @Override
            public void logEventStateBoolean(String eventName, boolean eventState, boolean forceUpdate) {
                GameStatisticLogger.logEventStateBoolean(eventName, eventState, forceUpdate);
            }

            @Override
            public void logEventStateString(String eventName, String eventState, String paramKey) {
                GameStatisticLogger.logEventStateString(eventName, eventState, paramKey);
            }

            @Override
            public void onFloatingViewVisible(String eventName) {

            }

            @Override
            public void onFloatingViewGone(String eventName) {

            }

            @Override
            public void onFloatingViewShownAtDuration(String eventName, long mills) {

            }
        });
    }

    /**
     * Reached only from the cloud update listener set in init, on whatever thread that listener is
     * called.
     */
    private void resetMediation() {
        // reset the mediation source
        RewardedDispatcher.getInstance().resetMediation();
        InterstitialDispatcher.getInstance().resetMediation();
        BannerDispatcher.getInstance().resetMediation();
        NativeDispatcher.getInstance().resetMediation();
    }

    /**
     * Only detaches the cloud update listener; the lifecycle callbacks stay registered, so
     * forwarding continues but later cloud updates no longer reset the dispatchers.
     */
    public void destroy() {
        mXalServiceHelper.setRemoteUpdateListener(null);
    }




    /*============================== 一些工具类方法 =================================*/
    @Deprecated
    private boolean isMainActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (activity.getLocalClassName().endsWith("UnityPlayerActivity")) {
            // 默认为主入口
            return true;
        }
        return false;
    }

    /**
     * 新安装的前几次启动不弹出，之后加载开屏插屏并延迟展示
     */
    private void showSplashAd(Context cxt) {
        int launchCount = SpUtils.getInt(cxt, SharePrefContent.AD_GAME_FILE_NAME,
                SharePrefContent.AD_GAME_SPLASH_USER_INTER_GAME_RECORD, 1);
        if (splashNewProCount == 0) {
            splashNewProCount = StarkAdCloudProp.getInstance().getSplashNewProCount();
        }
        if (splashShowDelayMs == 0) {
            splashShowDelayMs = StarkAdCloudProp.getInstance().getSplashShowDelaySec();
        }
        //未达到配置次数时只记录次数，不弹出广告
        if (launchCount < splashNewProCount) {
            SpUtils.setInt(cxt, SharePrefContent.AD_GAME_FILE_NAME,
                    SharePrefContent.AD_GAME_SPLASH_USER_INTER_GAME_RECORD, launchCount + 1);
            return;
        }
        // Readiness is checked only once, after the delay; an ad that is still loading at that
        // moment is not shown by this call.
        SplashInterAdManager.getInstance().loadInterstitialAd();
        // A no-argument Handler binds to the calling thread's Looper, so this must run on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SplashInterAdManager.getInstance().isInterstitialAdReady()) {
                    SplashInterAdManager.getInstance().showInterstitialAd();
                }
            }
        }, splashShowDelayMs);
    }


    /*============================== Activity生命周期回调 =================================*/
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Counts creates minus destroys, floored at zero. When the count returns to 1 on a later
        // create, that activity becomes the new main one. Example: main created gives 1, destroyed
        // gives 0, and the next created activity gives 1 and replaces activityName.
        private int activityCount = 0; //activity的计数器
        // Holds the local class name of the activity created when the count reached 1; events are
        // forwarded only for activities with this name.
        private String activityName; //记录当前应用的首个activity名字
        NetworkChangedReceiver networkChangedReceiver;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            activityCount++;
            if (activityCount == 1) {
                activityName = activity.getLocalClassName();
            }
            // Compares class names rather than instances, so any instance of the main activity's
            // class is treated as main.
            if (TextUtils.isEmpty(activityName) || !activityName.equals(activity.getLocalClassName())) {
                return;
            }
            //转发
            RewardedDispatcher.getInstance().onMainActivityCreate(activity);
            InterstitialDispatcher.getInstance().onMainActivityCreate(activity);
            BannerDispatcher.getInstance().onMainActivityCreate(activity);
            NativeDispatcher.getInstance().onMainActivityCreate(activity);


            // The receiver is registered on the activity, not the application, so it is
            // unregistered from that same activity in onActivityDestroyed.
            networkChangedReceiver = new NetworkChangedReceiver();
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            activity.registerReceiver(networkChangedReceiver, filter);

            //预加载广告
            RewardedDispatcher.getInstance().loadAd(activity);
            InterstitialDispatcher.getInstance().loadAd(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            //转发
            if (TextUtils.isEmpty(activityName) || !activityName.equals(activity.getLocalClassName())) {
                return;
            }
            RewardedDispatcher.getInstance().onMainActivityStart(activity);
            InterstitialDispatcher.getInstance().onMainActivityStart(activity);
            BannerDispatcher.getInstance().onMainActivityStart(activity);
            NativeDispatcher.getInstance().onMainActivityStart(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            //转发
            if (TextUtils.isEmpty(activityName) || !activityName.equals(activity.getLocalClassName())) {
                return;
            }
            RewardedDispatcher.getInstance().onMainActivityResume(activity);
            InterstitialDispatcher.getInstance().onMainActivityResume(activity);
            BannerDispatcher.getInstance().onMainActivityResume(activity);
            NativeDispatcher.getInstance().onMainActivityResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            //转发
            if (TextUtils.isEmpty(activityName) || !activityName.equals(activity.getLocalClassName())) {
                return;
            }
            RewardedDispatcher.getInstance().onMainActivityPause(activity);
            InterstitialDispatcher.getInstance().onMainActivityPause(activity);
            BannerDispatcher.getInstance().onMainActivityPause(activity);
            NativeDispatcher.getInstance().onMainActivityPause(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityCount--;
            // The clamp keeps the count at zero when destroy is reported for activities created
            // before the callbacks were registered.
            activityCount = activityCount < 0 ? 0 : activityCount;
            //转发
            if (TextUtils.isEmpty(activityName) || !activityName.equals(activity.getLocalClassName())) {
                return;
            }
            RewardedDispatcher.getInstance().onMainActivityDestroy(activity);
            InterstitialDispatcher.getInstance().onMainActivityDestroy(activity);
            BannerDispatcher.getInstance().onMainActivityDestroy(activity);
            NativeDispatcher.getInstance().onMainActivityDestroy(activity);
            if (networkChangedReceiver != null) {
                try {
                    // Sets NetworkChangedReceiver's static isFirst back to true before
                    // unregistering. Any exception from unregisterReceiver, such as the receiver
                    // not being registered on this activity, is swallowed.
                    NetworkChangedReceiver.isFirst = true;
                    activity.unregisterReceiver(networkChangedReceiver);
                } catch (Exception e) {
                }
            }
        }
    };
}
