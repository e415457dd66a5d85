/*
 * Delegates interstitial loading, showing, readiness and listener wiring to the
 * InterstitialAdManager singleton. Stark SDK setup runs on each main activity creation, with no
 * check of the mediation strategy.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;

import org.galvalor.stark.game.ads.interstitial.InterstitialAdManager;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;
import org.galvalor.stark.game.base.BaseInterstitialMediation;
import org.galvalor.stark.game.common.StarkContext;

public class StarkInterstitialAd extends BaseInterstitialMediation {

    private static final String TAG = "Stark.Game.StarkInterstitialAd";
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
        InterstitialAdManager.getInstance().loadInterstitialAd();
    }

    @Override
    public boolean showAd() {
        // Readiness is checked first, so false means nothing was shown.
        if (isAdReady()) {
            InterstitialAdManager.getInstance().showInterstitialAd();
            return true;
        }
        return false;
    }

    @Override
    public boolean isAdReady() {
        return InterstitialAdManager.getInstance().isInterstitialAdReady();
    }

    @Override
    public void setAdLoaderListener(AdLoadListener adLoadListener) {
        InterstitialAdManager.getInstance().setAdLoadListener(adLoadListener);
    }

    @Override
    public void setAdListener(GameInterstitialAdListener adListener) {
        InterstitialAdManager.getInstance().setAdListener(adListener);
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        // Base class handling runs first, then setup with the global application context, then
        // setup with the activity.
        super.onMainActivityCreate(activity);
        init(StarkContext.sContext);
        initWithActivity(activity);
    }
}
