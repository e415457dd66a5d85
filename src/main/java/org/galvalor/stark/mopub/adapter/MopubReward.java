/*
 * Plugs MoPub rewarded video into the Stark ad framework. loadAd keeps one MopubStaticRewardAd,
 * which observes MoPubStarkInit. Before SDK initialization a load triggers init and the request
 * runs later from update(); after initialization startLoad runs directly. startLoad installs a
 * process-wide rewarded video listener, then either reports success at once for an already cached
 * video or syncs consent and requests one. Load results are filtered by placement id, while
 * display, click, dismiss and reward callbacks are routed through MopubStatic.mopubReward, which
 * show() sets and onStarkAdDestroy clears.
 */
package org.galvalor.stark.mopub.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.galvalor.stark.common.BaseLifecycleListener;
import org.galvalor.stark.common.LifecycleListener;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.mopub.adapter.init.MoPubStarkInit;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public class MopubReward extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {
    private static final String TAG = "MopubReward";
    public final static boolean DEBUG = false;

    /**
     * Only the ad from the latest loadAd is kept, so destroy reaches that one alone.
     */
    private MopubStaticRewardAd mopubStaticRewardAd;

    @Override
    public void destroy() {
        if (mopubStaticRewardAd != null) {
            mopubStaticRewardAd.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            if (Class.forName("com.mopub.mobileads.MoPubRewardedVideos") != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Forwards activity resume, pause and destroy events to the matching MoPub static calls.
     */
    LifecycleListener mopubLifecycleListener = new BaseLifecycleListener() {
        @Override
        public void onResume(@NonNull Activity activity) {
            MoPub.onResume(activity);
        }

        @Override
        public void onPause(@NonNull Activity activity) {
            MoPub.onPause(activity);
        }

        @Override
        public void onDestroy(@NonNull Activity activity) {
            MoPub.onDestroy(activity);
        }
    };

    @Override
    public LifecycleListener getLifecycleListener() {
        return mopubLifecycleListener;
    }

    @Override
    public void loadAd(Context context, RewardRequestParameter localResponse, CustomEventRewardListener customEventRewardListener) {
        mopubStaticRewardAd = new MopubStaticRewardAd(context, localResponse, customEventRewardListener);
        mopubStaticRewardAd.load();
    }

    @Override
    public String getSourceParseTag() {
        return "mpr";
    }

    @Override
    public String getSourceTag() {
        return "mp";
    }

    static class MopubStaticRewardAd extends BaseStaticRewardAd<MopubStaticRewardAd> implements Observer {

        /**
         * Pending-load flag consumed by update(). A missing main activity in onStarkAdLoad leaves
         * it set, and update() then waits until an activity exists.
         */
        private boolean retryLoad;

        /**
         * Keeps the same successful load from being reported twice.
         */
        private boolean isSuccess;
        private boolean isLoading;

        public MopubStaticRewardAd(Context context, RewardRequestParameter baseRequestParameters, CustomEventRewardListener customEventRewardListener) {
            super(context, baseRequestParameters, customEventRewardListener);
            // observer init status
            MoPubStarkInit.getInstance().addObservers(this);
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }


        @Override
        public void onStarkAdLoad() {
            this.retryLoad = true;
            // Reset on every load so the success callback can report again.
            this.isSuccess = false;

            if (!MoPub.isSdkInitialized()) {
                final Activity mainActivity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                if (mainActivity == null) {
                    fail(AdErrorCode.CONTEXT_ERROR);
                    return;
                }
                MoPubStarkInit.getInstance().init(mainActivity, mPlacementId);
            } else {
                // If a request is in flight or the init flag is not yet set, the call returns with
                // retryLoad still true, leaving the load to a later update().
                if (isLoading || !MoPubStarkInit.isInitAfterOneMinute) {
                    return ;
                }
                startLoad();
            }
        }

        /**
         * Syncs MoPub's consent state with StarkConsentSupport only when the two disagree. For
         * example, canCollect false with personalized ads enabled calls grantConsent, and
         * canCollect true with them disabled calls revokeConsent.
         */
        private void handleConsent() {
            PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
            boolean canCollect = personalInformationManager.canCollectPersonalInformation();
            boolean personalizedAdEnable = StarkConsentSupport.isPersonalizedAdEnable();
            if (canCollect != personalizedAdEnable) {
                if (personalizedAdEnable) {
                    personalInformationManager.grantConsent();
                } else {
                    personalInformationManager.revokeConsent();
                }
            }
        }

        public void startLoad() {
            MoPubRewardedVideoListener videoListener = new MoPubRewardedVideoListener() {
                @Override
                public void onRewardedVideoLoadSuccess(@NonNull String placementId) {
                    // The listener is process-wide, so events for other placements are ignored.
                    // isSuccess stops a repeated success event from calling succeed again.
                    if (!isSuccess && TextUtils.equals(placementId, getPlacementId())) {
                        isLoading = false;
                        isSuccess = true;
                        succeed(MopubStaticRewardAd.this);
                    }
                }

                @Override
                public void onRewardedVideoLoadFailure(@NonNull String placementId, @NonNull MoPubErrorCode errorCode) {
                    if (!TextUtils.equals(placementId, getPlacementId())) {
                        return;
                    }
                    isLoading = false;
                    AdErrorCode targetErrorCode;
                    // Maps the four recognized MoPub codes; any other code becomes UNSPECIFIED.
                    if (MoPubErrorCode.NO_CONNECTION.equals(errorCode)) {
                        targetErrorCode = AdErrorCode.CONNECTION_ERROR;
                    } else if (MoPubErrorCode.NO_FILL.equals(errorCode)) {
                        targetErrorCode = AdErrorCode.NETWORK_NO_FILL;
                    } else if (MoPubErrorCode.INTERNAL_ERROR.equals(errorCode)) {
                        targetErrorCode = AdErrorCode.INTERNAL_ERROR;
                    } else if (MoPubErrorCode.SERVER_ERROR.equals(errorCode)) {
                        targetErrorCode = AdErrorCode.SERVER_ERROR;
                    } else {
                        targetErrorCode = AdErrorCode.UNSPECIFIED;
                    }
                    fail(targetErrorCode);
                }

                @Override
                public void onRewardedVideoStarted(@NonNull String placementId) {
                    // These callbacks reach whichever ad last called show(). They are dropped once
                    // onStarkAdDestroy clears the shared slot.
                    if (MopubStatic.mopubReward != null) {
                        MopubStatic.mopubReward.notifyAdDisplayed();
                    }
                }

                @Override
                public void onRewardedVideoPlaybackError(@NonNull String placementId, @NonNull MoPubErrorCode errorCode) {
                }

                @Override
                public void onRewardedVideoClicked(@NonNull String placementId) {
                    if (MopubStatic.mopubReward != null) {
                        MopubStatic.mopubReward.notifyAdClicked();
                    }
                }

                @Override
                public void onRewardedVideoClosed(@NonNull String placementId) {
                    if (MopubStatic.mopubReward != null) {
                        MopubStatic.mopubReward.notifyAdDismissed();
                    }
                }

                @Override
                public void onRewardedVideoCompleted(@NonNull Set<String> placementIds,
                                                     @NonNull MoPubReward reward) {
                    if (MopubStatic.mopubReward != null) {
                        MopubStatic.mopubReward.notifyRewarded(new RewardTerm());
                    }
                }
            };

            // When MoPub already holds a video for this placement, success is reported without a
            // new request and isLoading stays false. The listener is still set so that later
            // display callbacks arrive.
            final boolean isHasRewardedVideo = MoPubRewardedVideos.hasRewardedVideo(mPlacementId);
            if (isHasRewardedVideo) {
                MoPubRewardedVideos.setRewardedVideoListener(videoListener);
                succeed(this);
            } else {
                // Consent is synced before the request so MoPub loads with the current
                // personalization choice.
                handleConsent();
                MoPubRewardedVideos.setRewardedVideoListener(videoListener);
                // Cleared by the success or failure callback for this placement.
                isLoading = true;
                MoPubRewardedVideos.loadRewardedVideo(getPlacementId());
            }
        }

        @Override
        public Boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public BaseStaticRewardAd<MopubStaticRewardAd> onStarkAdSucceed(MopubStaticRewardAd starkRewardAd) {
            // The ad object is its own loaded result, matching succeed(this) in startLoad.
            return this;
        }

        @Override
        public void onStarkAdDestroy() {
            retryLoad = false;
            MoPubStarkInit.getInstance().deleteObserver(this);
            // Emptying the shared slot stops later display callbacks from reaching this ad.
            MopubStatic.mopubReward = null;
        }

        @Override
        public void setContentAd(MopubStaticRewardAd ad) {
        }

        @Override
        public boolean isAdLoaded() {
            // Asks MoPub directly, so the answer reflects MoPub's cache rather than isSuccess.
            return MoPubRewardedVideos.hasRewardedVideo(getPlacementId());
        }

        @Override
        public void show() {
            if (isAdLoaded()) {
                // Published before showing, so callbacks fired during playback find this ad.
                MopubStatic.mopubReward = this;
                MoPubRewardedVideos.showRewardedVideo(getPlacementId());
            }
        }

        @Override
        public void update(Observable o, Object arg) {
            // Notifications are ignored while there is no main activity, which leaves retryLoad
            // set for a later notification.
            if (StarkLifecycleManager.getInstance(mContext).getMainActivity() == null) {
                return;
            }
            if (retryLoad) {
                retryLoad = false;
                startLoad();
            }
        }
    }

}
