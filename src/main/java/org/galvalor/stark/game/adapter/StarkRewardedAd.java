package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;

import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.ads.reward.RewardAdManager;
import org.galvalor.stark.game.base.BaseRewardedMediation;
import org.galvalor.stark.openapi.StarkSDK;

/**
 * Delegates rewarded-ad loading, showing, readiness and listener wiring to RewardAdManager, and
 * forwards each main-activity lifecycle event to the matching StarkSDK call. Unlike the banner and
 * native adapters, setup here is not gated on the mediation strategy.
 */
public class StarkRewardedAd extends BaseRewardedMediation {
    private static final String TAG = "Stark.Game.StarkRewardedAd";
    private static final boolean DEBUG = false;

    @Override
    public void init(Context applicationContext) {
        StarkSdkInit.checkInit(applicationContext);
    }

    @Override
    public void initWithActivity(Activity activity) {
        StarkSdkInit.initActivity(activity);
    }

    @Override
    public void loadAd(Activity activity) {
        RewardAdManager.getInstance().loadRewardAd();
    }

    @Override
    public boolean showAd() {
        // Readiness is checked first, so false means nothing was shown.
        if (isAdReady()) {
            RewardAdManager.getInstance().showRewardAd();
            return true;
        }
        return false;
    }

    @Override
    public boolean isAdReady() {
        return RewardAdManager.getInstance().isRewardAdReady();
    }

    @Override
    public void setAdLoaderListener(AdLoadListener adLoadListener) {
        RewardAdManager.getInstance().setRewardAdLoadListener(adLoadListener);
    }

    @Override
    public void setAdListener(GameRewardAdListener adListener) {
        RewardAdManager.getInstance().setRewardAdListener(adListener);
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        // StarkSDK.onCreate runs even with a null activity; only the setup steps below are
        // skipped, because they need the activity and its application context.
        StarkSDK.onCreate(activity);
        if (activity != null) {
            // 启动部分接入 SDK 代码
            init(activity.getApplicationContext());
            initWithActivity(activity);
        }
    }

    @Override
    public void onMainActivityStart(Activity activity) {
        StarkSDK.onStart(activity);
    }

    @Override
    public void onMainActivityResume(Activity activity) {
        StarkSDK.onResume(activity);
    }

    @Override
    public void onMainActivityPause(Activity activity) {
        StarkSDK.onPause(activity);
    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
        StarkSDK.onDestroy(activity);
    }

}
