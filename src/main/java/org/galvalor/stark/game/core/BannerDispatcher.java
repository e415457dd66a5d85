/*
 * A singleton banner facade that has the same interface as a banner mediation and forwards each
 * call to the one mediation MediationFactory builds in the constructor. Loads are gated by two
 * cloud switches, logged, and then posted to the main thread, where a null activity is replaced by
 * the weakly held main activity. onMainActivityCreate stores that activity, forwards the call and
 * schedules a re-initialisation one second later. onMainActivityDestroy clears the activity and
 * drops every pending handler task, that re-initialisation included. When the factory returns
 * null, every forward is skipped and showAd and isAdReady return false.
 */
package org.galvalor.stark.game.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.base.BaseBannerMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;

public class BannerDispatcher extends BaseBannerMediation {
    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.BannerDispatcher";
    public static volatile BannerDispatcher instance;
    /**
     * Chosen once, in the constructor; resetMediation here runs init again on this same object and
     * never asks the factory again.
     */
    private BaseBannerMediation baseBannerMediation;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so that the singleton, which lives for the whole process, does not keep a
     * finished activity in memory.
     */
    private WeakReference<Activity> mMainActivity;

    private BannerDispatcher() {
        baseBannerMediation = MediationFactory.getBannerMediation();
    }

    public static BannerDispatcher getInstance() {
        if (null == instance) {
            synchronized (BannerDispatcher.class) {
                if (null == instance) {
                    instance = new BannerDispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public void setAdEventListener(GameBannerEventAdListener ad) {
        if (baseBannerMediation != null) {
            baseBannerMediation.setAdEventListener(ad);
        }
    }

    @Override
    public void init(Context context) {
        if (baseBannerMediation != null) {
            baseBannerMediation.init(context);
        }
    }


    @Override
    public void initWithActivity(Activity activity) {
        if (baseBannerMediation != null) {
            baseBannerMediation.initWithActivity(activity);
        }
    }

    @Override
    public void loadAd(final Activity activity) {
        // Both the global game-ad switch and the banner switch must be on; otherwise the method
        // returns before logging.
        if (!StarkAdCloudProp.getInstance().isGameAdEnable()
                || !StarkAdCloudProp.getInstance().isBannerAdEnable()) {
            return;
        }
        // Logged before the null check, so a load request is recorded even when no mediation
        // exists.
        GameAlexLogger.logDispatchLoad(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.BANNER);
        if (baseBannerMediation != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An explicit activity always wins; the stored one is used only for null, and
                    // a can still be null when nothing was stored or the reference was cleared.
                    Activity a = activity;
                    if (null == activity && mMainActivity != null) {
                        a = mMainActivity.get();
                    }
                    baseBannerMediation.loadAd(a);
                }
            });
        }
    }

    @Override
    public boolean showAd(String placementId) {
        // Unlike loadAd, show runs on the caller's thread and returns the mediation's own result.
        GameAlexLogger.logDispatchShow(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.BANNER);
        if (baseBannerMediation != null) {
            return baseBannerMediation.showAd(placementId);
        }
        return false;
    }

    @Override
    public void hideBannerAd() {
        if (baseBannerMediation != null) {
            baseBannerMediation.hideBannerAd();
        }
    }

    @Override
    public boolean isAdReady() {
        if (baseBannerMediation != null) {
            return baseBannerMediation.isAdReady();
        }
        return false;
    }

    @Override
    public void setAdLoaderListener(AdLoadListener loaderListener) {
        if (baseBannerMediation != null) {
            baseBannerMediation.setAdLoaderListener(loaderListener);
        }
    }

    @Override
    public void onMainActivityCreate(Activity mainActivity) {
        updateMainActivity(mainActivity);
        if (baseBannerMediation != null) {
            baseBannerMediation.onMainActivityCreate(mainActivity);
        }
        // Runs on every create, whatever state the mediation is in.
        verifyBannerInstance();
    }

    @Override
    public void onMainActivityStart(Activity activity) {
        if (baseBannerMediation != null) {
            baseBannerMediation.onMainActivityStart(activity);
        }
    }

    @Override
    public void onMainActivityResume(Activity activity) {
        if (baseBannerMediation != null) {
            baseBannerMediation.onMainActivityResume(activity);
        }
    }

    @Override
    public void onMainActivityPause(Activity activity) {
        if (baseBannerMediation != null) {
            baseBannerMediation.onMainActivityPause(activity);
        }
    }

    @Override
    public void onMainActivityDestroy(Activity mainActivity) {
        if (baseBannerMediation != null) {
            baseBannerMediation.onMainActivityDestroy(mainActivity);
        }
        // Clearing the reference and then removing every callback cancels queued loads and the
        // delayed re-init, so none of them runs after the activity is destroyed.
        if (mMainActivity != null) {
            mMainActivity.clear();
        }
        //核心方法
        mHandler.removeCallbacksAndMessages(null);
    }


    private void updateMainActivity(Activity mainActivity) {
        if (mMainActivity != null) {
            // The old reference is cleared before it is replaced, so anything still holding it
            // also gets null.
            mMainActivity.clear();
        }
        mMainActivity = new WeakReference<>(mainActivity);
    }

    private void verifyBannerInstance() {
        // After 1000 ms, resetMediation posts once more, so init actually runs one message-loop
        // pass after the delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetMediation();
            }
        }, 1000);
    }

    /**
     * Reads the activity when the runnable runs and skips the re-init when that activity has been
     * collected or is finishing; StarkContext.sContext is also read only at that time.
     */
    public void resetMediation() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMainActivity != null) {
                    Activity activity = mMainActivity.get();
                    if (activity != null && !activity.isFinishing()) {
                        init(StarkContext.sContext);
                        initWithActivity(activity);
                    }
                }
            }
        });
    }
}
