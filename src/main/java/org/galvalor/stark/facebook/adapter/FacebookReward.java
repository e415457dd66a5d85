/*
 * Adapts the Facebook ads SDK's rewarded video to the Stark custom network base. loadAd creates a
 * FacebookStaticRewardedVideoAd, which acts both as loader and as the ad handed back on success.
 * Its onStarkAdLoad checks the FbSourceHelper throttles shared with the native adapter and
 * replaces any earlier RewardedVideoAd. It maps SDK callbacks to fail, succeed, displayed,
 * clicked, rewarded and dismissed notifications. show runs on the main thread and only plays a
 * loaded ad, and onStarkAdDestroy releases the SDK object.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.facebook.opt.FbSourceHelper;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;

public class FacebookReward extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {

    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.FacebookReward";

    private FacebookStaticRewardedVideoAd mFacebookRewardedVideoAd;
    @Override
    public void init(Context context) {
        super.init(context);
        // Initialises the SDK only when it reports itself uninitialised; onStarkAdLoad repeats
        // this check.
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.initialize(context);
        }
    }

    @Override
    public String getSourceParseTag() {
        // The parse tag differs from the native adapter's, while the source tag is the same "an".
        return "anr";
    }

    @Override
    public String getSourceTag() {
        return "an";
    }

    @Override
    public void destroy() {
        // Only the ad from the most recent loadAd is tracked and destroyed here.
        if (mFacebookRewardedVideoAd != null) {
            mFacebookRewardedVideoAd.destroy();
        }
    }

    @Override
    public void loadAd(Context context, RewardRequestParameter requestParameter, CustomEventRewardListener customEventRewardListener) {
        mFacebookRewardedVideoAd = new FacebookStaticRewardedVideoAd(context, requestParameter, customEventRewardListener);
        mFacebookRewardedVideoAd.load();

    }

    @Override
    public boolean isSupport() {
        try {
            // Class.forName never returns null, so this is true whenever the rewarded class loads;
            // any throwable gives false.
            return Class.forName("com.facebook.ads.RewardedVideoAd") != null;
        } catch (Throwable e) {
            // continue regardless of exception
        }
        return false;
    }

    static class FacebookStaticRewardedVideoAd extends BaseStaticRewardAd<RewardedVideoAd> {
        /**
         * Set on the first logged impression and never cleared, so it stays true for this
         * instance.
         */
        private boolean isDisplayed;
        /**
         * Null until onStarkAdLoad runs and again after onStarkAdDestroy; isAdLoaded and show
         * treat null as not loaded.
         */
        private RewardedVideoAd mRewardedVideoAd;
        private Handler uiHandler = new Handler(Looper.getMainLooper());

        public FacebookStaticRewardedVideoAd(Context context, RewardRequestParameter requestParameter,
                                             CustomEventRewardListener customEventRewardListener) {
            super(context, requestParameter, customEventRewardListener);

        }

        @Override
        public boolean isExpired() {

            // The SDK's invalidation flag decides expiry once an SDK ad exists; before that the
            // base rule applies.
            if (mRewardedVideoAd != null) {
                return mRewardedVideoAd.isAdInvalidated();
            }
            return super.isExpired();
        }

        @Override
        public void setContentAd(RewardedVideoAd rewardedVideoAd) {
        }

        @Override
        public BaseStaticRewardAd<RewardedVideoAd> onStarkAdSucceed(RewardedVideoAd rewardedVideoAd) {
            // The holder itself serves as the ready ad, so no separate wrapper is built.
            return this;
        }

        @Override
        public boolean isAdLoaded() {
            return mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded();
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public boolean isDisplayed() {
            return isDisplayed;
        }

        @Override
        public void show() {
            try {
                // Posts to the main thread. If the ad is gone or not loaded by the time the task
                // runs, show does nothing and no callback fires.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded()) {
                            mRewardedVideoAd.show();
                        }
                    }
                });
            } catch (Exception e) {

            }
        }

        @Override
        public void onStarkAdLoad() {
            if (!FbSourceHelper.isOverTooFrequentProtection()) {
                fail(AdErrorCode.SOURCE_IN_TOO_FREQUENT_PROTECTION);
                return;
            }
            if (!FbSourceHelper.isOverLoadIntervalLimit()) {
                fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                return;
            }
            // Checked again here so a load still works when init was not called on this network.
            if (!AudienceNetworkAds.isInitialized(mContext)) {
                AudienceNetworkAds.initialize(mContext);
            }
            // Destroys the previous SDK object so each holder keeps at most one RewardedVideoAd;
            // mContext and mPlacementId come from the base class.
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.destroy();
            }
            mRewardedVideoAd = new RewardedVideoAd(mContext, mPlacementId);
            mRewardedVideoAd.setAdListener(new RewardedVideoAdListener() {

                @Override
                public void onRewardedVideoCompleted() {
                    // Completion grants the reward with a default RewardTerm; no amount from the
                    // SDK is passed on.
                    notifyRewarded(new RewardTerm());
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    isDisplayed = true;
                    notifyAdDisplayed();
                }

                @Override
                public void onRewardedVideoClosed() {
                    notifyAdDismissed();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Codes not listed fall through the switch and report UNSPECIFIED; every path
                    // ends in exactly one fail call.
                    AdErrorCode adErrorCode = AdErrorCode.UNSPECIFIED;
                    switch (adError.getErrorCode()) {
                        case AdError.NO_FILL_ERROR_CODE: {
                            adErrorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        }
                        case AdError.MEDIATION_ERROR_CODE: {
                            adErrorCode = AdErrorCode.MEDIATION_INTERNAL_ERROR;
                            break;
                        }
                        case AdError.CONNECTION_FAILURE_ERROR_CODE: {
                            adErrorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        }
                        case AdError.INTERNAL_ERROR_CODE: {
                            adErrorCode = AdErrorCode.INTERNAL_ERROR;
                            break;
                        }
                        case AdError.SERVER_ERROR_CODE: {
                            adErrorCode = AdErrorCode.SERVER_ERROR;
                            break;
                        }
                        case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE: {
                            adErrorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            // Records the SDK's rate-limit reply so the shared frequency guard can
                            // hold back later loads of either format.
                            FbSourceHelper.setLoadedTooFrequently();
                            break;
                        }
                    }
                    fail(adErrorCode);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Hands the field, not the callback's Ad, to the base success path.
                    FacebookStaticRewardedVideoAd.this.succeed(mRewardedVideoAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    notifyAdClicked();
                }

            });
            mRewardedVideoAd.loadAd();
            // Stamped after the request starts; the interval check on the next load reads it.
            FbSourceHelper.setSourceLoadTime();
        }

        @Override
        public Boolean onStarkAdError(AdErrorCode error) {
            return false;
        }

        @Override
        public void onStarkAdDestroy() {
            // Nulling the field after destroy makes isAdLoaded false and turns a later show into a
            // no-op.
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.destroy();
                mRewardedVideoAd = null;
            }
        }

    }
}
