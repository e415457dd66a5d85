/*
 * Adapts Unity Ads rewarded video to the Stark reward pipeline. initActivity starts the SDK,
 * unless it is already running, using a manifest game id and the consent flag. loadAd builds a
 * UnityStaticRewardAd that registers a listener on the shared UnityAdListener. That ad resolves
 * the load from the SDK's readiness, or starts the SDK and waits for its ready event. show posts
 * to the main thread and records the ad in UnityStatic, so finish events can grant the reward and
 * report the dismissal.
 */
package org.galvalor.stark.unity.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

/**
 * Rewarded video ad network adapter backed by Unity Ads.
 */
public class UnityRewardAd extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {

    public static final String TAG = "Stark.UnityRewardAd";

    /**
     * Static and shared with loadAd. If the read throws it stays null, and that null reaches the
     * ad and its initialize call.
     */
    private static String gameId;
    private static final String GAME_ID = "reward.sdk.unity.gameid";

    public static final boolean DEBUG = false;

    private UnityStaticRewardAd unityStaticRewardAd;

    @Override
    public void initActivity(Activity activity) {
        super.initActivity(activity);
        init(activity);
    }

    private void init(Activity activity) {
        // Either adapter may already have started the SDK; in that case consent and game id are
        // not set again here.
        if (!UnityAds.isInitialized()) {
            try {
                gameId = String.valueOf(AppUtils.getMetaDataInt(activity, GAME_ID));

                if (activity != null) {

                    MetaData gdprMetaData = new MetaData(activity.getApplication());
                    // Consent goes in before initialize so that the SDK starts with the current
                    // choice.
                    gdprMetaData.set("gdpr.consent", StarkConsentSupport.isPersonalizedAdEnable());
                    gdprMetaData.commit();

                    UnityAds.initialize(activity, gameId, UnityAdListener.getInstance());
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void destroy() {
        if (null != unityStaticRewardAd) {
            unityStaticRewardAd.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Throwable also catches the linkage errors raised when the Unity SDK is not in the
            // app.
            if (Class.forName("com.unity3d.ads.UnityAds") != null) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void loadAd(Context context, RewardRequestParameter requestParameters, CustomEventRewardListener requestListener) {
        // Reads the id again when initActivity has not run or its read failed.
        if (TextUtils.isEmpty(gameId)) {
            try {
                gameId = String.valueOf(AppUtils.getMetaDataInt(context, GAME_ID));
            } catch (Exception e) {
            }
        }
        // Replaces any earlier ad, so destroy only reaches the latest load.
        unityStaticRewardAd = new UnityStaticRewardAd(context, requestParameters, requestListener, gameId);
        unityStaticRewardAd.load();

    }


    @Override
    public String getSourceParseTag() {
        // unr marks rewarded results; the source tag un is shared with the interstitial adapter.
        return "unr";
    }


    @Override
    public String getSourceTag() {
        return "un";
    }

    static class UnityStaticRewardAd extends BaseStaticRewardAd<UnityStaticRewardAd> {

        /**
         * Set just before the readiness check, and cleared on the first success or on no-fill, so
         * a load succeeds at most once.
         */
        private boolean isUnityRewardLoaded;
        private String gameId;

        /**
         * Copied from getPlacementId in onStarkAdLoad and null until then. isAdLoaded, show and
         * the ready filter all use it.
         */
        private String placementId;
        private Handler uiHandler = new Handler(Looper.getMainLooper());


        public UnityStaticRewardAd(Context context, RewardRequestParameter requestParameters, CustomEventRewardListener requestListener, String adGameId) {
            super(context, requestParameters, requestListener);
            gameId = adGameId;
        }

        @Override
        public boolean isAdLoaded() {
            return UnityAds.isReady(placementId);
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public void setContentAd(UnityStaticRewardAd contentAd) {

        }

        @Override
        public BaseStaticRewardAd<UnityStaticRewardAd> onStarkAdSucceed(UnityStaticRewardAd ad) {
            return this;
        }

        @Override
        public Boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public void onStarkAdLoad() {
            // Initialize and show both need an activity, so without one the load fails with
            // CONTEXT_ERROR. Unlike the interstitial, an empty game id is not checked here.
            Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            if (activity == null) {
                fail(AdErrorCode.CONTEXT_ERROR);
                return;
            }

            placementId = getPlacementId();

            // Replaces the listener of any earlier rewarded load, which then hears no more events.
            UnityAdListener.getInstance().setRewardAdListener(new UnityRewardAdListener() {
                @Override
                public void onAdFail(UnityAds.UnityAdsError unityAdsError, String message) {
                    AdErrorCode errorCode;
                    // Both init errors map to AD_SOURCE_NOT_INIT. Any error, from any placement,
                    // fails this load.
                    switch (unityAdsError) {
                        case NOT_INITIALIZED:
                        case INITIALIZE_FAILED:
                            errorCode = AdErrorCode.AD_SOURCE_NOT_INIT;
                            break;
                        case INVALID_ARGUMENT:
                            errorCode = AdErrorCode.INVALID_ARGUMENT;
                            break;
                        case VIDEO_PLAYER_ERROR:
                            errorCode = AdErrorCode.VIDEO_PLAYER_ERROR;
                            break;
                        case INIT_SANITY_CHECK_FAIL:
                            errorCode = AdErrorCode.INIT_SANITY_CHECK_FAIL;
                            break;
                        case AD_BLOCKER_DETECTED:
                            errorCode = AdErrorCode.AD_BLOCKER_DETECTED;
                            break;
                        case FILE_IO_ERROR:
                            errorCode = AdErrorCode.FILE_IO_ERROR;
                            break;
                        case DEVICE_ID_ERROR:
                            errorCode = AdErrorCode.DEVICE_ID_ERROR;
                            break;
                        case SHOW_ERROR:
                            errorCode = AdErrorCode.SHOW_ERROR;
                            break;
                        case INTERNAL_ERROR:
                            errorCode = AdErrorCode.INTERNAL_ERROR;
                            break;
                        default:
                            errorCode = AdErrorCode.UNSPECIFIED;
                    }
                    fail(errorCode);
                }

                @Override
                public void onAdsFinish(String placementId, UnityAds.FinishState result) {
                    if (placementId.equals(mPlacementId)) {
                        // Only COMPLETED grants a reward, with a default RewardTerm. SKIPPED
                        // reports the dismissal only, and ERROR reports neither.
                        if (result == UnityAds.FinishState.COMPLETED) {
                            if (UnityStatic.unityReward != null) {
                                RewardTerm rewardTerm = new RewardTerm();
                                UnityStatic.unityReward.notifyRewarded(rewardTerm);
                            }
                        }
                        // The dismissal follows the reward, so listeners see rewarded before
                        // dismissed on a completed view.
                        if (UnityStatic.unityReward != null && result != UnityAds.FinishState.ERROR) {
                            UnityStatic.unityReward.notifyAdDismissed();
                        }
                    }
                }

                @Override
                public void onAdsClick(String placementId) {
                    if (UnityStatic.unityReward != null && placementId.equals(mPlacementId)) {
                        UnityStatic.unityReward.notifyAdClicked();
                    }
                }

                @Override
                public void onAdOpen(String placementId) {
                    if (UnityStatic.unityReward != null && placementId.equals(mPlacementId)) {
                        UnityStatic.unityReward.notifyAdDisplayed();
                    }
                }

                @Override
                public void onAdLoadSuccess(String placementId) {
                    // The parameter shadows the field, so the cached placement is reached through
                    // the qualified outer instance. The flag stops repeat successes.
                    if (placementId.equals(UnityRewardAd.UnityStaticRewardAd.this.placementId) && isUnityRewardLoaded) {
                        isUnityRewardLoaded = false;
                        succeed(UnityRewardAd.UnityStaticRewardAd.this);
                    }
                }
            });
            // Set before the checks so that a ready event during a pending initialize can complete
            // this load.
            isUnityRewardLoaded = true;
            if (UnityAds.isInitialized()) {
                if (UnityAds.isReady(getPlacementId())) {
                    if (isUnityRewardLoaded) {
                        isUnityRewardLoaded = false;
                        succeed(UnityStaticRewardAd.this);
                    }
                } else {
                    // Cleared so that a later ready event cannot succeed a load that has already
                    // failed with no-fill.
                    isUnityRewardLoaded = false;
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }
            } else {
                // When the SDK is not started, the load waits, with no timeout here, for a ready
                // or error event from Unity.
                UnityAds.initialize(activity, gameId, UnityAdListener.getInstance());
            }

        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public void show() {
            try {
                // Runs on the main thread. Nothing happens and no callback fires when the
                // placement is not ready or no activity exists.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (UnityAds.isReady(placementId)) {
                            Activity activity = null;
                            try {
                                activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                                if (activity != null) {
                                    // Stored before UnityAds.show so that the start, click and
                                    // finish events it triggers reach this ad.
                                    UnityStatic.unityReward = UnityStaticRewardAd.this;
                                    UnityAds.show(activity, placementId);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

    }
}
