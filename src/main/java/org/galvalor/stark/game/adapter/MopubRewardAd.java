/*
 * Adapts MoPub rewarded video to the game's reward-ad interface. Activity creation drives setup:
 * this object is registered as an observer of MoPubSdkInit, then that SDK init is started with the
 * unit ID from cloud config. loadAd starts a request only when
 * StarkGameConfig.isInitAfterOneMinute is set, but it always sets retryLoad; update, the Observer
 * callback, calls loadAd again with the activity it receives. startLoad syncs consent, installs a
 * listener that relays MoPub callbacks to the game listeners on the main thread and logs each
 * event, then requests the ad. isLoading blocks overlapping requests until a load callback or
 * activity destroy clears it.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.base.BaseRewardedMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.common.StarkGameConfig;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.TimeUtil;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class MopubRewardAd extends BaseRewardedMediation implements Observer {

    public static final String TAG = "Stark.Game.MopubRewardAd";
    public static final boolean DEBUG = false;

    private AdLoadListener adLoadListener;
    private GameRewardAdListener gameRewardAdListener;
    /**
     * Bound to the main looper, so every game listener callback posted below runs on the UI thread
     * whatever thread MoPub calls back on.
     */
    private Handler mUIhandler = new Handler(Looper.getMainLooper());
    /**
     * Set by initWithActivity; startLoad, showAd and isAdReady all use it, so they depend on that
     * having run first.
     */
    private String unitId;
    /**
     * True from the request in startLoad until a load success or failure callback, or activity
     * destroy; loadAd returns early while it is set, so at most one request is pending.
     */
    private boolean isLoading;
    /**
     * Set by every loadAd call and never cleared in this class, so once any load was asked for,
     * each update with a non-null activity calls loadAd again.
     */
    private boolean retryLoad;

    // 奖励广告加载成功 失败 以及时间
    private long rewardAdLoadedTime;
    /**
     * Timestamps come from elapsedRealtime, which is unaffected by wall-clock changes; the request
     * time is paired with the loaded or failed time to give the duration passed to the logger.
     */
    private long rewardAdLoadTime;
    private long rewardAdFailTime;

    @Override
    public void setAdListener(GameRewardAdListener adListener) {
        this.gameRewardAdListener = adListener;
    }

    @Override
    public void setAdLoaderListener(AdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    @Override
    public void init(Context applicationContext) {
        // Only registers for notifications here; the MoPub SDK itself is started in
        // initWithActivity.
        MoPubSdkInit.getInstance().addObservers(this);
    }

    @Override
    public void initWithActivity(Activity activity) {
        unitId = StarkAdCloudProp.getInstance().getMopubRewardAdUnitID();
        MoPubSdkInit.getInstance().init(activity, unitId);
    }

    @Override
    public void loadAd(final Activity activity) {
        // Recorded before the early returns, so a request that is skipped now can still be retried
        // from update.
        retryLoad = true;
        if (isLoading) {
            return;
        }
        // With the flag false no request goes out; the load then waits for a later loadAd, such as
        // the one update makes.
        if (StarkGameConfig.isInitAfterOneMinute) {
            startLoad(activity);
        }
    }

    /**
     * Brings MoPub's personal-data consent in line with the Stark setting and changes it only when
     * the two differ; for example, if MoPub may collect but Stark has personalized ads off,
     * consent is revoked.
     */
    private void handleConsent() {
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();

        boolean isCurrentlyConsent = personalInfoManager.canCollectPersonalInformation();
        boolean isStarkConsent = StarkConsentSupport.isPersonalizedAdEnable();

        if (isCurrentlyConsent != isStarkConsent) {
            if (isStarkConsent) {
                personalInfoManager.grantConsent();
            } else {
                personalInfoManager.revokeConsent();
            }
        }
    }

    public void startLoad(final Activity activity) {
        // Consent is synced before the request so the new load uses the current choice.
        handleConsent();
        // Setting the listener replaces any listener set before, so each startLoad installs a
        // fresh one that captures this call's activity for later reloads.
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {

            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                // Cleared first so the next loadAd, including one made from the game's callback,
                // can start a new request.
                isLoading = false;
                mUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != adLoadListener) {
                            adLoadListener.onAdLoadSuccess();
                        }
                    }
                });
                rewardAdLoadedTime = SystemClock.elapsedRealtime();
                // Fill time spans from rewardAdLoadTime, set just before the request, to now, and
                // is logged with the OK result code.
                long takeTime = TimeUtil.getTakeTime(rewardAdLoadTime, rewardAdLoadedTime);
                GameAlexLogger.logAdFill(MediationSource.MOPUB, AdType.REWARD, AdErrorCode.RESULT_0K.code, takeTime);
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull final MoPubErrorCode moPubErrorCode) {
                isLoading = false;
                mUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != adLoadListener) {
                            adLoadListener.onAdFail(moPubErrorCode.toString());
                        }
                    }
                });

                if (moPubErrorCode != null) {
                    rewardAdFailTime = SystemClock.elapsedRealtime();
                    long takeTime = TimeUtil.getTakeTime(rewardAdLoadTime, rewardAdFailTime);
                    // Failures are logged with the error code's text in place of the OK code,
                    // using the same timing as a successful fill.
                    GameAlexLogger.logAdFill(MediationSource.MOPUB, AdType.REWARD, moPubErrorCode.toString(), takeTime);
                }
            }

            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                mUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != gameRewardAdListener) {
                            gameRewardAdListener.onAdImpressed();
                        }
                    }
                });
                // Playback start counts as the impression for both the game listener and the
                // logger.
                GameAlexLogger.logAdShow(MediationSource.MOPUB, AdType.REWARD);
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode moPubErrorCode) {
                // A failed playback ends like a close, without the close event.
                closeAndReload();
            }

            @Override
            public void onRewardedVideoClicked(@NonNull String adUnitId) {
                mUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != gameRewardAdListener) {
                            gameRewardAdListener.onAdClicked();
                        }
                    }
                });
                GameAlexLogger.logAdClick(MediationSource.MOPUB, AdType.REWARD);
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                // Close is logged only on this path; a playback error reaches closeAndReload
                // without a close log.
                GameAlexLogger.logAdClose(MediationSource.MOPUB, AdType.REWARD);
                closeAndReload();
            }

            /** Tells the game the video closed, and loads the next one. */
            private void closeAndReload() {
                // The game's close callback runs before the reload, and the reload happens only
                // while the activity captured by startLoad is alive and not finishing; loadAd
                // still applies its isLoading and isInitAfterOneMinute checks.
                mUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != gameRewardAdListener) {
                            gameRewardAdListener.onAdClosed();
                        }
                        if (activity != null && !activity.isFinishing()) {
                            loadAd(activity);
                        }
                    }
                });
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> set, @NonNull MoPubReward moPubReward) {
                // Reward is reported apart from close, when MoPub reports completion; the reward
                // amount and unit set are not passed on.
                mUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != gameRewardAdListener) {
                            gameRewardAdListener.onRewarded();
                        }
                    }
                });
                GameAlexLogger.logAdReward(MediationSource.MOPUB, AdType.REWARD);
            }
        });
        // The flag and start time are set after the listener is in place and just before the
        // request, so callbacks always see them set.
        isLoading = true;
        rewardAdLoadTime = SystemClock.elapsedRealtime();
        MoPubRewardedVideos.loadRewardedVideo(unitId);
        GameAlexLogger.logAdLoad(MediationSource.MOPUB, AdType.REWARD);
    }

    @Override
    public boolean showAd() {
        // Returns false without showing when MoPub has no video cached for this unit.
        if (!MoPubRewardedVideos.hasRewardedVideo(unitId)) {
            return false;
        }
        MoPubRewardedVideos.showRewardedVideo(unitId);
        return true;
    }

    @Override
    public boolean isAdReady() {
        return MoPubRewardedVideos.hasRewardedVideo(unitId);
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        // The observer is registered before the MoPub init starts, so it is in place for
        // notifications from that init.
        init(StarkContext.sContext);
        initWithActivity(activity);
    }


    @Override
    public void onMainActivityDestroy(Activity activity) {
        // Removing the listener releases the one created by startLoad along with the activity it
        // captured; clearing isLoading lets a fresh loadAd run after the activity is created
        // again.
        MoPubRewardedVideos.setRewardedVideoListener(null);
        isLoading = false;
    }

    @Override
    public void onMainActivityPause(Activity activity) {

    }

    @Override
    public void onMainActivityResume(Activity activity) {

    }

    @Override
    public void onMainActivityStart(Activity activity) {

    }

    @Override
    public void update(Observable o, Object arg) {
        // The notification argument is cast to Activity; a null argument stops here and no load is
        // attempted.
        Activity activity = (Activity) arg;
        if (activity == null) {
            return;
        }
        // Retries only if loadAd was called before; a notification that arrives before any load
        // request does nothing.
        if (retryLoad) {
            loadAd(activity);
        }

    }
}
