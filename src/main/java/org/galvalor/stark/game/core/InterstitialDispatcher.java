/*
 * A singleton interstitial facade that forwards each call to a mediation chosen by
 * MediationFactory, and keeps the game's listeners so that a mediation built later can be wired to
 * them again. Loads and shows are posted to the main thread; loads fall back to the weakly held
 * main activity when given null. If the factory returned null at construction,
 * onMainActivityCreate schedules resetMediation one second later, which asks the factory again,
 * reattaches the stored listeners and initialises the new mediation with the application context
 * and the live activity. onMainActivityDestroy clears the activity and drops every pending handler
 * task.
 */
package org.galvalor.stark.game.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;
import org.galvalor.stark.game.base.BaseInterstitialMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;

public class InterstitialDispatcher extends BaseInterstitialMediation {
    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.InterstitialDispatcher";
    /**
     * Not volatile, because getInstance is synchronized and every read and write of this field
     * goes through that lock.
     */
    private static InterstitialDispatcher INSTANCE;
    /**
     * Not final: resetMediation replaces it on the main thread, and the posted load and show
     * runnables read it when they run.
     */
    private BaseInterstitialMediation mInterstitialMediation;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> mMainActivity;

    // the game's listeners, handed on to each mediation that resetMediation builds
    private GameInterstitialAdListener mAdListener;
    private AdLoadListener mAdLoadListener;

    private InterstitialDispatcher() {
        mInterstitialMediation = MediationFactory.getInterstitialMediation();
    }

    @NonNull
    public static synchronized InterstitialDispatcher getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new InterstitialDispatcher();
        }
        return INSTANCE;
    }

    @Override
    public void init(Context context) {
        if (mInterstitialMediation != null) {
            mInterstitialMediation.init(context);
        }
    }

    @Override
    public void initWithActivity(Activity activity) {
        if (mInterstitialMediation != null) {
            mInterstitialMediation.initWithActivity(activity);
        }
    }

    @Override
    public void loadAd(final Activity activity) {
        // Both the global game-ad switch and the interstitial switch must be on; otherwise nothing
        // is logged or posted.
        if (!StarkAdCloudProp.getInstance().isGameAdEnable()
                || !StarkAdCloudProp.getInstance().isInterstitialAdEnable()) {
            return;
        }
        GameAlexLogger.logDispatchLoad(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.INTERSTITIAL);
        if (mInterstitialMediation != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An explicit activity always wins; the stored one is used only for null, and
                    // a can still be null.
                    Activity a = activity;
                    if (null == activity && mMainActivity != null) {
                        a = mMainActivity.get();
                    }
                    mInterstitialMediation.loadAd(a);
                }
            });
        }
    }

    @Override
    public boolean showAd() {
        GameAlexLogger.logDispatchShow(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.INTERSTITIAL);
        if (mInterstitialMediation != null) {
            // The show runs later on the main thread. The result reports whether a show was
            // dispatched, not whether an ad was shown.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mInterstitialMediation.showAd();
                }
            });
        }
        // Checked when showAd is called; the posted runnable reads the field again when it runs,
        // so it uses whatever mediation resetMediation has installed by then.
        return mInterstitialMediation != null;
    }

    @Override
    public boolean isAdReady() {
        if (mInterstitialMediation != null) {
            return mInterstitialMediation.isAdReady();
        }
        return false;
    }

    @Override
    public void setAdLoaderListener(AdLoadListener loaderListener) {
        // Stored before the null check, so a mediation built later by resetMediation is still
        // given this listener.
        mAdLoadListener = loaderListener;
        if (mInterstitialMediation != null) {
            mInterstitialMediation.setAdLoaderListener(loaderListener);
        }
    }

    @Override
    public void setAdListener(GameInterstitialAdListener adListener) {
        // Stored for the same reason as the load listener, even when no mediation exists yet.
        mAdListener = adListener;
        if (mInterstitialMediation != null) {
            mInterstitialMediation.setAdListener(adListener);
        }
    }

    @Override
    public void onMainActivityCreate(Activity mainActivity) {
        updateMainActivity(mainActivity);
        if (mInterstitialMediation != null) {
            mInterstitialMediation.onMainActivityCreate(mainActivity);
        }
        // Schedules a rebuild only when the field is null; see verifyInterstitialInstance.
        verifyInterstitialInstance();
    }


    @Override
    public void onMainActivityDestroy(Activity mainActivity) {
        if (mInterstitialMediation != null) {
            mInterstitialMediation.onMainActivityDestroy(mainActivity);
        }
        // Clearing the reference and then removing every callback cancels queued loads, a queued
        // show and the delayed rebuild.
        if (mMainActivity != null) {
            mMainActivity.clear();
        }
        //核心方法，
        mHandler.removeCallbacksAndMessages(null);
    }

    public void resetMediation() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The factory is asked again when the runnable runs, so the strategy value current
                // at that moment decides the type; a non-null mediation is also replaced.
                mInterstitialMediation = MediationFactory.getInterstitialMediation();
                if (mInterstitialMediation != null) {
                    // The listeners are attached before init and initWithActivity run on the new
                    // mediation.
                    mInterstitialMediation.setAdListener(mAdListener);
                    mInterstitialMediation.setAdLoaderListener(mAdLoadListener);
                }
                if (mMainActivity != null) {
                    Activity activity = mMainActivity.get();
                    // Without a live activity that is not finishing, the new mediation keeps its
                    // listeners but is not initialised.
                    if (activity != null && !activity.isFinishing()) {
                        init(StarkContext.sContext);
                        initWithActivity(activity);
                    }
                }
            }
        });

    }


    private void updateMainActivity(Activity mainActivity) {
        if (mMainActivity != null) {
            mMainActivity.clear();
        }
        // Held weakly so that the singleton does not keep a finished activity in memory.
        mMainActivity = new WeakReference<>(mainActivity);
    }

    private void verifyInterstitialInstance() {
        // For example, a factory call that returned null at construction gets one more try: 1000
        // ms later, resetMediation posts its rebuild again.
        if (mInterstitialMediation == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetMediation();
                }
            }, 1000);
        }
    }
}
