/*
 * The contract an interstitial mediation fulfils: set up, load and show through the abstract
 * methods. Load outcomes go to the AdLoadListener, and impression, click and close events go to
 * the GameInterstitialAdListener. Unlike the banner, native and rewarded bases, its lifecycle
 * hooks have empty bodies, so a subclass overrides only the ones it needs.
 */
package org.galvalor.stark.game.base;

import android.app.Activity;
import android.content.Context;

import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;

/**
 * One mediation's interstitial, as the InterstitialDispatcher drives it. The main activity's
 * lifecycle calls do nothing unless a mediation needs them.
 */
public abstract class BaseInterstitialMediation {

    public abstract void init(Context context);

    public abstract void initWithActivity(Activity activity);

    public abstract void loadAd(Activity activity);

    public abstract boolean showAd();

    public abstract boolean isAdReady();

    public abstract void setAdLoaderListener(AdLoadListener adLoadListener);

    public abstract void setAdListener(GameInterstitialAdListener adListener);

    public void onMainActivityCreate(Activity activity) {
    }

    public void onMainActivityStart(Activity activity) {
    }

    public void onMainActivityResume(Activity activity) {
    }

    public void onMainActivityPause(Activity activity) {
    }

    public void onMainActivityDestroy(Activity activity) {
    }
}
