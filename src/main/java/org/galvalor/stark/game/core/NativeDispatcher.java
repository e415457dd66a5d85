/*
 * Acts as the singleton front for native ads. It wraps one StarkNativeAd and forwards setup, load,
 * show, hide and lifecycle calls to it. Loading is gated by two cloud switches and the selected
 * SDK strategy, and is posted to the main looper, falling back to the stored main activity when
 * the caller passes null. The main activity is held weakly and updated on create. One second after
 * create, and on each resetMediation, the wrapped ad is re-initialized with the application
 * context and that activity if it is still alive. Destroy clears the reference and drops every
 * pending handler task.
 */
package org.galvalor.stark.game.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import org.galvalor.stark.game.adapter.StarkNativeAd;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.base.BaseNativeMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;

/**
 * @Description: 信息流dispatcher
 */
public class NativeDispatcher extends BaseNativeMediation {
    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.NativeDispatcher";

    private Handler mHandler;
    /**
     * Double-checked locking; volatile makes the fully built instance visible to threads that read
     * it without taking the lock.
     */
    public static volatile NativeDispatcher instance;
    /**
     * Weak so this singleton does not keep a destroyed activity alive; set in onMainActivityCreate
     * and cleared in onMainActivityDestroy.
     */
    private WeakReference<Activity> mMainActivity;

    /**
     * Built once in the constructor and never reassigned, so resetMediation only re-initializes
     * this same object.
     */
    private StarkNativeAd baseNativeMediation;

    private NativeDispatcher() {
        // Bound to the main looper, so posted loads and resets run on the UI thread whatever
        // thread calls in.
        mHandler = new Handler(Looper.getMainLooper());
        baseNativeMediation = new StarkNativeAd();

    }

    public static NativeDispatcher getInstance() {
        if (instance == null) {
            synchronized (NativeDispatcher.class) {
                if (instance == null) {
                    instance = new NativeDispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public void setAdEventListener(GameBannerEventAdListener gameBannerEventAdListener) {
        if (baseNativeMediation != null) {
            baseNativeMediation.setAdEventListener(gameBannerEventAdListener);
        }
    }

    @Override
    public void init(Context context) {
        if (baseNativeMediation != null) {
            baseNativeMediation.init(context);
        }
    }

    @Override
    public void initWithActivity(Activity activity) {
        if (baseNativeMediation != null) {
            baseNativeMediation.initWithActivity(activity);
        }
    }


    @Override
    public void loadAd(final Activity activity) {
        boolean isGameAdEnable = StarkAdCloudProp.getInstance().isGameAdEnable();//全局
        boolean isEnableNativeAd = StarkAdCloudProp.getInstance().isNativeAdEnable();//局部

        // Both the global switch and the native switch must be on; if either is off, the method
        // returns before anything is logged.
        if (!isGameAdEnable || !isEnableNativeAd) {
            //全局开关或则局部开关2选1不通过
            return;
        }

        int strategy = StarkAdCloudProp.getInstance().getSelectSDKStratergy();
        // Only the Stark strategy passes. Loading also needs MediationSource.STARK.position to
        // equal that value, or nothing is posted.
        if (strategy != MediationFactory.MEDIATION_TYPE_STARK) {
            return;
        }

        GameAlexLogger.logDispatchLoad(String.valueOf(strategy), AdType.NATIVE);

        if (baseNativeMediation != null && strategy == MediationSource.STARK.position) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The activity is captured when loadAd is called; if it is null, the main
                    // activity is resolved when the task runs, and that can also be null once it
                    // is cleared or collected.
                    Activity act = activity;
                    if (act == null && mMainActivity != null) { //如果为空则直接传递main Activity
                        act = mMainActivity.get();
                    }
                    baseNativeMediation.loadAd(act);
                }
            });
        }

    }

    /**
     * Logs the show attempt with the current strategy even when no ad is ready, then shows on the
     * calling thread and returns the wrapped ad's result.
     */
    @Override
    public boolean showAd() {
        int strategy = StarkAdCloudProp.getInstance().getSelectSDKStratergy();
        GameAlexLogger.logDispatchShow(String.valueOf(strategy), AdType.NATIVE);
        if (baseNativeMediation != null) {
            return baseNativeMediation.showAd();
        }
        return false;
    }

    @Override
    public void hideAd() {
        if (baseNativeMediation != null) {
            baseNativeMediation.hideAd();
        }
    }

    @Override
    public boolean isAdReady() {
        if (baseNativeMediation != null) {
            return baseNativeMediation.isAdReady();
        }
        return false;
    }

    @Override
    public void setAdLoaderListener(AdLoadListener adLoaderListener) {
        if (baseNativeMediation != null) {
            baseNativeMediation.setAdLoaderListener(adLoaderListener);
        }
    }



    /*============================== 状态变化相关 =================================*/

    @Override
    public void onMainActivityCreate(Activity activity) {
        // The reference is updated before forwarding, so a load posted with a null activity from
        // here on falls back to this activity.
        updateMainActivity(activity);
        if (baseNativeMediation != null) {
            baseNativeMediation.onMainActivityCreate(activity);
        }
        // Schedules resetMediation one second later every time, unlike the rewarded dispatcher,
        // which does so only when its mediation is null.
        verifyBannerInstance();
    }

    @Override
    public void onMainActivityStart(Activity activity) {
        if (baseNativeMediation != null) {
            baseNativeMediation.onMainActivityStart(activity);
        }
    }

    @Override
    public void onMainActivityResume(Activity activity) {
        if (baseNativeMediation != null) {
            baseNativeMediation.onMainActivityResume(activity);
        }
    }

    @Override
    public void onMainActivityPause(Activity activity) {
        if (baseNativeMediation != null) {
            baseNativeMediation.onMainActivityPause(activity);
        }
    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
        if (baseNativeMediation != null) {
            baseNativeMediation.onMainActivityDestroy(activity);
        }
        if (mMainActivity != null) {
            mMainActivity.clear();
        }
        // Removes every pending task on this handler, including posted loads and the delayed
        // reset, so none of them runs against the destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears the old reference before replacing it with a weak reference to the new activity.
     */
    private void updateMainActivity(Activity activity) {
        if (mMainActivity != null) {
            mMainActivity.clear();
        }
        mMainActivity = new WeakReference<>(activity);
    }


    private void verifyBannerInstance() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetMediation();
            }
        }, 1000);
    }

    /**
     * Posted so the work runs on the main thread. It skips when no main activity was ever
     * recorded, or when that activity has been collected or is finishing; otherwise it inits with
     * StarkContext.sContext and then the activity.
     */
    public void resetMediation() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMainActivity == null) {
                    return;
                }
                Activity activity = mMainActivity.get();
                if (activity != null && !activity.isFinishing()) {
                    init(StarkContext.sContext);
                    initWithActivity(activity);
                }
            }
        });
    }


}
