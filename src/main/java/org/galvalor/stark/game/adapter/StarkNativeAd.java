/*
 * Routes native-ad calls to the NativeAdManager singleton and runs Stark SDK setup only when cloud
 * config selects the Stark mediation type. The activity from onMainActivityCreate is held through
 * a weak reference and handed to the manager by showAd; onMainActivityDestroy tears the manager
 * down.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.ads.nativead.NativeAdManager;
import org.galvalor.stark.game.base.BaseNativeMediation;
import org.galvalor.stark.game.core.MediationFactory;

public class StarkNativeAd extends BaseNativeMediation {

    public static final String TAG = "Stark.Game.StarkNativeAd";
    public static final boolean DEBUG = false;

    /**
     * Null until onMainActivityCreate runs; showAd reads it, so creation must come first.
     */
    private WeakReference<Activity> mActivityReference;

    @Override
    public void setAdEventListener(GameBannerEventAdListener adEventListener) {
        NativeAdManager.getInstance().setNativeEventListener(adEventListener);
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
        NativeAdManager.getInstance().loadNativeAd();
    }

    @Override
    public boolean showAd() {
        // If the activity has been garbage-collected, showAd returns false and the manager is not
        // asked to show.
        Activity activity = mActivityReference.get();
        if (activity == null) {
            return false;
        }
        NativeAdManager.getInstance().showNativeAd(activity);
        return true;
    }

    @Override
    public void hideAd() {
        NativeAdManager.getInstance().hideAd();
    }

    @Override
    public boolean isAdReady() {
        // Readiness is always reported as true, whatever the manager holds, so showAd's result
        // depends only on whether the activity is still reachable.
        return true;
    }

    @Override
    public void setAdLoaderListener(AdLoadListener adLoadListener) {
        NativeAdManager.getInstance().setAdLoadListener(adLoadListener);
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
        NativeAdManager.getInstance().destory();
    }

}
