/*
 * The contract each mediation's banner fulfils, so that one dispatcher can drive them all alike:
 * set up with a context or an activity, load, show at a position, hide, and report whether an ad
 * is ready. Load results go to the AdLoadListener, and impressions and clicks go to the event
 * listener. Every method is abstract, the main activity's lifecycle hooks included, so each
 * mediation must supply them all.
 */
package org.galvalor.stark.game.base;

import android.app.Activity;
import android.content.Context;

import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;

/**
 * One mediation's banner, as the BannerDispatcher drives it. showAd takes the position, "t"
 * (top) or "b" (bottom).
 */
public abstract class BaseBannerMediation {

    public abstract void init(Context context);

    public abstract void initWithActivity(Activity activity);

    public abstract void loadAd(Activity activity);

    public abstract boolean showAd(String position);

    public abstract void hideBannerAd();

    public abstract boolean isAdReady();

    public abstract void setAdLoaderListener(AdLoadListener adLoadListener);

    public abstract void setAdEventListener(GameBannerEventAdListener adEventListener);

    public abstract void onMainActivityCreate(Activity activity);

    public abstract void onMainActivityStart(Activity activity);

    public abstract void onMainActivityResume(Activity activity);

    public abstract void onMainActivityPause(Activity activity);

    public abstract void onMainActivityDestroy(Activity activity);
}
