/*
 * The contract a rewarded-video mediation fulfils: set up, load, show and a readiness check. Load
 * outcomes go to the AdLoadListener, and impression, click, close and reward events go to the
 * GameRewardAdListener. There is no hide, and every lifecycle hook is abstract.
 */
package org.galvalor.stark.game.base;

import android.app.Activity;
import android.content.Context;

import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;

/**
 * One mediation's rewarded video, as the RewardedDispatcher drives it.
 */
public abstract class BaseRewardedMediation {

    public abstract void init(Context context);

    public abstract void initWithActivity(Activity activity);

    public abstract void loadAd(Activity activity);

    public abstract boolean showAd();

    public abstract boolean isAdReady();

    public abstract void setAdLoaderListener(AdLoadListener adLoadListener);

    public abstract void setAdListener(GameRewardAdListener adListener);

    public abstract void onMainActivityCreate(Activity activity);

    public abstract void onMainActivityStart(Activity activity);

    public abstract void onMainActivityResume(Activity activity);

    public abstract void onMainActivityPause(Activity activity);

    public abstract void onMainActivityDestroy(Activity activity);
}
