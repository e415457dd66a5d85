/*
 * Acts as the singleton front for rewarded ads. It holds whatever BaseRewardedMediation
 * MediationFactory returns and forwards calls to it. Listeners set by the game are cached, so
 * resetMediation can fetch a fresh mediation, re-attach them, and initialize it with the
 * application context and the main activity if that activity is alive. Loading is gated by the
 * global and rewarded cloud switches and, like showing, is posted to the main looper. If the
 * factory returned null when the main activity was created, a reset is tried once after one
 * second.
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
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.base.BaseRewardedMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;

/**
 * @description 当前奖励类型分发器
 */
public class RewardedDispatcher extends BaseRewardedMediation {
    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.RewardedDispatcher";

    /**
     * Created by the first call to the synchronized getInstance.
     */
    private static RewardedDispatcher INSTANCE;

    /**
     * Can be null when the factory returns nothing; each forwarding method then does nothing or
     * returns false.
     */
    private BaseRewardedMediation mRewardedMediation;

    private Handler mHandler;

    private WeakReference<Activity> mMainActivity;

    // the game's listeners, handed on to each mediation that resetMediation builds
    private GameRewardAdListener mGameRewardAdListener;
    private AdLoadListener mAdLoadListener;


    @NonNull
    public static synchronized RewardedDispatcher getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RewardedDispatcher();
        }
        return INSTANCE;
    }

    private RewardedDispatcher() {
        mHandler = new Handler(Looper.getMainLooper());
        // Read once here; only resetMediation replaces it afterwards.
        mRewardedMediation = MediationFactory.getRewardedMediation();
    }


    @Override
    public void setAdListener(GameRewardAdListener gameRewardAdListener) {
        // Stored even while no mediation exists, so a later resetMediation still attaches it.
        mGameRewardAdListener = gameRewardAdListener;
        if (mRewardedMediation != null) {
            mRewardedMediation.setAdListener(gameRewardAdListener);
        }
    }

    @Override
    public void init(Context context) {
        if (mRewardedMediation != null) {
            mRewardedMediation.init(context);
        }
    }

    @Override
    public void initWithActivity(Activity activity) {
        if (mRewardedMediation != null) {
            mRewardedMediation.initWithActivity(activity);
        }
    }

    @Override
    public void loadAd(final Activity activity) {
        boolean canLoad = StarkAdCloudProp.getInstance().isGameAdEnable();
        if (!canLoad) {
            return;
        }
        boolean canLoadReward = StarkAdCloudProp.getInstance().isRewardAdEnable();
        if (!canLoadReward) {
            return;
        }
        // Unlike the native dispatcher, the strategy is only logged here and is not checked before
        // loading.
        GameAlexLogger.logDispatchLoad(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.REWARD);
        if (mRewardedMediation != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Activity act = activity;
                    if (act == null && mMainActivity != null) { //如果为空则直接传递main Activity
                        act = mMainActivity.get();
                    }
                    mRewardedMediation.loadAd(act);
                }
            });
        }
    }

    @Override
    public boolean showAd() {
        int strategy = StarkAdCloudProp.getInstance().getSelectSDKStratergy();
        GameAlexLogger.logDispatchShow(String.valueOf(strategy), AdType.REWARD);
        if (mRewardedMediation != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRewardedMediation.showAd();
                }
            });
        }
        // Showing is posted, so true means only that a mediation existed at call time. For
        // example, with a mediation present but no ad loaded, this still returns true.
        return mRewardedMediation != null;
    }

    @Override
    public boolean isAdReady() {
        if (mRewardedMediation != null) {
            return mRewardedMediation.isAdReady();
        }
        return false;
    }

    @Override
    public void setAdLoaderListener(AdLoadListener adLoaderListener) {
        // Cached for the same reason as mGameRewardAdListener.
        mAdLoadListener = adLoaderListener;
        if (mRewardedMediation != null) {
            mRewardedMediation.setAdLoaderListener(adLoaderListener);
        }
    }




    /*============================== 状态变化相关 =================================*/

    @Override
    public void onMainActivityCreate(Activity activity) {
        updateMainActivity(activity);
        if (mRewardedMediation != null) {
            mRewardedMediation.onMainActivityCreate(activity);
        }
        verifyRewardedInstance();
    }

    @Override
    public void onMainActivityStart(Activity activity) {
        if (mRewardedMediation != null) {
            mRewardedMediation.onMainActivityStart(activity);
        }
    }

    @Override
    public void onMainActivityResume(Activity activity) {
        if (mRewardedMediation != null) {
            mRewardedMediation.onMainActivityResume(activity);
        }
    }

    @Override
    public void onMainActivityPause(Activity activity) {
        if (mRewardedMediation != null) {
            mRewardedMediation.onMainActivityPause(activity);
        }
    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
        if (mRewardedMediation != null) {
            mRewardedMediation.onMainActivityDestroy(activity);
        }
        if (mMainActivity != null) {
            mMainActivity.clear();
        }
        // Drops all pending posts, including a delayed reset from verifyRewardedInstance.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void updateMainActivity(Activity activity) {
        if (mMainActivity != null) {
            mMainActivity.clear();
        }
        mMainActivity = new WeakReference<>(activity);
    }

    /**
     * Runs on the caller's thread, unlike NativeDispatcher, which posts its reset. The mediation
     * is replaced even when the factory now returns null; then listeners are not attached and both
     * init calls do nothing.
     */
    public void resetMediation() {
        mRewardedMediation = MediationFactory.getRewardedMediation();
        if (mRewardedMediation != null) {
            mRewardedMediation.setAdListener(mGameRewardAdListener);
            mRewardedMediation.setAdLoaderListener(mAdLoadListener);
        }
        // next, check activity
        if (mMainActivity == null){
            // No main activity has been recorded yet, so the new mediation gets its listeners but
            // is not initialized here.
            return;
        }
        Activity activity = mMainActivity.get();
        if (activity != null && !activity.isFinishing()){
            init(StarkContext.sContext);
            initWithActivity(activity);
        }
    }

    /**
     * Tries only once: the delayed reset does not schedule another check if the factory still
     * returns null.
     */
    private void verifyRewardedInstance(){
        if (mRewardedMediation == null){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetMediation();
                }
            }, 1000);
        }

    }
}
