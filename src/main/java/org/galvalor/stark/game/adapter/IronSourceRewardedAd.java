/*
 * Connects IronSource rewarded video to the game's mediation base class. initWithActivity
 * initializes the SDK with the same meta-data key as the interstitial adapter and registers
 * mRewardedVideoListener. loadAd does nothing; readiness comes from the SDK's availability
 * callback, which is forwarded to the AdLoadListener as a load success. Each forwarded callback is
 * logged through GameAlexLogger and, on the main thread, passed to the GameRewardAdListener as an
 * impression, reward, click or close. A failed show is reported to the game as a close.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.base.BaseRewardedMediation;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.AppkeyUtils;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class IronSourceRewardedAd extends BaseRewardedMediation {

    private static final String TAG = "Stark.Game.IronSourceRewarded";
    private final static boolean DEBUG = false;
    /**
     * Main-looper handler, so every GameRewardAdListener and AdLoadListener call happens on the UI
     * thread.
     */
    private Handler mUIhandler;
    private AdLoadListener mAdLoadListener;
    private GameRewardAdListener mGameRewardAdListener;
    private static final String APP_KEY = "com.ironsource.sdk.appKey";

    public IronSourceRewardedAd() {
        mUIhandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void initWithActivity(Activity activity) {
        // With no activity or an empty key, the SDK is not initialized and no callbacks arrive, so
        // isAdReady reflects whatever init happened elsewhere.
        if (activity == null) {
            return;
        }
        Context ctx = activity.getApplicationContext();
        String key = AppkeyUtils.getMetaData(ctx, APP_KEY);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Both units are initialized, but only the rewarded listener is registered here.
        IronSource.init(activity, key, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.setConsent(StarkConsentSupport.isPersonalizedAdEnable());
        IronSource.setRewardedVideoListener(mRewardedVideoListener);
    }

    @Override
    public void loadAd(Activity activity) {

    }

    @Override
    public boolean showAd() {

        // Posts the show to the main thread and returns true without checking isAdReady; failures
        // come back through onRewardedVideoAdShowFailed.
        mUIhandler.post(new Runnable() {
            @Override
            public void run() {
                // Rewarded show
                IronSource.showRewardedVideo();
            }
        });
        return true;
    }

    @Override
    public boolean isAdReady() {
        // Rewarded is ready
        boolean isReady = IronSource.isRewardedVideoAvailable();
        return isReady;
    }

    @Override
    public void setAdLoaderListener(AdLoadListener loadListener) {
        mAdLoadListener = loadListener;
    }

    @Override
    public void setAdListener(GameRewardAdListener rewardEventListener) {
        mGameRewardAdListener = rewardEventListener;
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

    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        // Initializes directly from the create hook without calling super; the other lifecycle
        // hooks above do nothing.
        initWithActivity(activity);
    }

    RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened() {
            // The game callback is posted while the log call runs right away, so the log does not
            // wait for the game to handle the event.
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGameRewardAdListener != null) {
                        mGameRewardAdListener.onAdImpressed();
                    }
                }
            });
            GameAlexLogger.logAdShow(MediationSource.IRONSOURCE, AdType.REWARD);
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // The game hears of the close on the main thread, and the close is logged right away
            // on the callback thread.
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGameRewardAdListener != null) {
                        mGameRewardAdListener.onAdClosed();
                    }
                }
            });
            GameAlexLogger.logAdClose(MediationSource.IRONSOURCE, AdType.REWARD);

        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            // Only availability becoming true is logged as a fill and told to the load listener.
            // Latency is 0 because no load start time is recorded.
            if(available) {
                // RewardedVideo available
                GameAlexLogger.logAdFill(MediationSource.IRONSOURCE, AdType.REWARD, AdErrorCode.RESULT_0K.code, 0);
                mUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdLoadListener != null) {
                            mAdLoadListener.onAdLoadSuccess();
                        }
                    }
                });
            }
        }

        @Override
        public void onRewardedVideoAdRewarded(final Placement placement) {
            // The placement is not passed on; the game's onRewarded takes no reward name or
            // amount.
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGameRewardAdListener != null) {
                        mGameRewardAdListener.onRewarded();
                    }
                }
            });
            GameAlexLogger.logAdReward(MediationSource.IRONSOURCE, AdType.REWARD);

        }

        @Override
        public void onRewardedVideoAdStarted() {

        }

        @Override
        public void onRewardedVideoAdEnded() {

        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            // A show failure is logged as a fill event, with the numeric error code as a string
            // and latency 0. The game listener is told the ad closed.
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGameRewardAdListener != null) {
                        mGameRewardAdListener.onAdClosed();
                    }
                }
            });
            GameAlexLogger.logAdFill(MediationSource.IRONSOURCE, AdType.REWARD, ironSourceError.getErrorCode()+"", 0);
        }

        @Override
        public void onRewardedVideoAdClicked(final Placement placement) {
            // The placement is not passed on to the game; only a click event is sent and logged.
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {

                    if(mGameRewardAdListener != null){
                        mGameRewardAdListener.onAdClicked();
                    }
                }
            });
            GameAlexLogger.logAdClick(MediationSource.IRONSOURCE, AdType.REWARD);
        }
    };
}
