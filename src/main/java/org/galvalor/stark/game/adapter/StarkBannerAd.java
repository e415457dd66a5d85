/*
 * Routes the game's banner calls to the shared BannerAdManager singleton, which receives the
 * listeners and the load, show and hide requests. SDK setup in init and initWithActivity runs only
 * when cloud config selects the Stark mediation type. The activity from onMainActivityCreate is
 * kept through a weak reference so showAd can pass it to the manager without keeping it alive;
 * onMainActivityDestroy tears the manager down.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

import org.galvalor.stark.game.ads.banner.BannerAdManager;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.base.BaseBannerMediation;
import org.galvalor.stark.game.core.MediationFactory;

public class StarkBannerAd extends BaseBannerMediation {

    public static final String TAG = "Stark.Game.StarkBannerAd";
    public static final boolean DEBUG = false;

    /**
     * Null until onMainActivityCreate runs; showAd reads it, so creation must come first.
     */
    private WeakReference<Activity> mActivityReference;

    @Override
    public void setAdEventListener(GameBannerEventAdListener adEventListener) {
        BannerAdManager.getInstance().setBannerEventListener(adEventListener);
    }

    @Override
    public void init(Context applicationContext) {
        // With any other mediation strategy selected, Stark SDK setup is skipped.
        if (StarkAdCloudProp.getInstance().getSelectSDKStratergy() == MediationFactory.MEDIATION_TYPE_STARK) {
            StarkSdkInit.checkInit(applicationContext);
        }
    }

    @Override
    public void initWithActivity(Activity activity) {
        if (StarkAdCloudProp.getInstance().getSelectSDKStratergy() == MediationFactory.MEDIATION_TYPE_STARK) {
            StarkSdkInit.initActivity(activity);
        }
    }

    @Override
    public void loadAd(Activity activity) {
        BannerAdManager.getInstance().loadBannerAd();
    }

    @Override
    public boolean showAd(String isLandscape) {
        // If the activity has been garbage-collected, showAd returns false and the manager is not
        // asked to show.
        Activity activity = mActivityReference.get();
        if (activity == null) {
            return false;
        }
        // The landscape flag arrives as a String and is passed on unchanged; the manager decides
        // how to read it.
        BannerAdManager.getInstance().showBannerAd(activity, isLandscape);
        return true;
    }

    @Override
    public void hideBannerAd() {
        BannerAdManager.getInstance().hideAd();
    }

    /**
     * Readiness comes from the manager, not from this adapter's own state.
     */
    @Override
    public boolean isAdReady() {
        return BannerAdManager.getInstance().isBannerAdReady();
    }

    @Override
    public void setAdLoaderListener(AdLoadListener adLoadListener) {
        BannerAdManager.getInstance().setAdLoadListener(adLoadListener);
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        mActivityReference = new WeakReference<>(activity);
    }

    @Override
    public void onMainActivityStart(Activity activity) {

    }


    @Override
    public void onMainActivityResume(Activity activity) {

    }

    @Override
    public void onMainActivityPause(Activity activity) {

    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
        BannerAdManager.getInstance().destory();
    }
}
