/*
 * Adapts Chartboost rewarded videos to the Stark ad framework along the same path as the
 * interstitial adapter. loadAd creates a ChartBoostStaticRewardAd and calls load; onStarkAdLoad
 * then starts the SDK on the main activity and caches a rewarded video for the placement. Cache
 * results reach this ad through the reward listener it registers on the ChartboostAdListener
 * singleton. Open, click, close and reward events go to whichever ad show last placed in
 * ChartBoostStatic.chartReward, and onStarkAdDestroy releases that slot if it still holds this ad.
 */
package org.galvalor.stark.chartboost.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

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

@SuppressLint("LongLogTag")
public class ChartBoostRewardAd extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {

    public static final String TAG = "Stark.ChartBoostRewardAd";
    public static final boolean DEBUG = false;

    /**
     * One rewarded-video load for one placement; after the first success, isLoaded drops repeat
     * successes and any later failure for that placement.
     */
    static class ChartBoostStaticRewardAd extends BaseStaticRewardAd<ChartBoostStaticRewardAd> {


        private Context mContext;
        /**
         * Main-looper handler, so the SDK show call runs on the UI thread.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());
        private String appId;
        private String appSignature;
        private boolean isLoaded = false;
      
        public ChartBoostStaticRewardAd(Context context, RewardRequestParameter build,
                                CustomEventRewardListener customEventRewardListener) {
            super(context, build, customEventRewardListener);
            mContext =  context;
        }

        @Override
        public boolean isAdLoaded() {
            // Reflects the SDK's own cache for the placement, not isLoaded.
            return  Chartboost.hasRewardedVideo(mPlacementId);
        }


        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public void show() {
            try {
                // Re-checks the cache on the UI thread; with nothing cached the call does nothing
                // and no callback follows. The static slot is filled before showRewardedVideo so
                // the display and reward events reach this ad.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Chartboost.hasRewardedVideo(getPlacementId())) {
                            ChartBoostStatic.chartReward = ChartBoostStaticRewardAd.this;
                            Chartboost.showRewardedVideo(getPlacementId());
                        }
                    }
                });

            } catch (Exception e) {
            }
        }

        @Override
        public void onStarkAdLoad() {
            // Reset first, before the activity check, so even a load that fails at once starts
            // from a not-loaded state.
            isLoaded = false;

            // Without a main activity from StarkLifecycleManager the SDK is not started, and the
            // load fails with CONTEXT_ERROR.
            Activity mainActivity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            if (mainActivity == null) {
                fail(AdErrorCode.CONTEXT_ERROR);
                return;
            }

            try {
                // Values are kept as returned, and TextUtils.isEmpty below treats null as empty;
                // an exception here is swallowed, leaving the field at its prior value.
                appId = AppUtils.getMetaDataString(mContext , "chartboost_api_appkey" );
                appSignature = AppUtils.getMetaDataString(mContext , "chartboost_api_appsign" );
            } catch (Exception e) {

            }

            // Consent follows StarkConsentSupport and is set before the credential check, so it
            // takes effect even if the load then fails.
            Chartboost.CBPIDataUseConsent consent = StarkConsentSupport.isPersonalizedAdEnable() ?
                Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL : Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL;
                Chartboost.setPIDataUseConsent(mContext, consent);
            // Empty, null or literal "null" credentials fail with NETWORK_INVALID_PARAMETER before
            // any SDK start.
            if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature)
                    || "null".equals(appId) || "null".equals(appSignature)){
                fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
                return;
            }

            // The delegate and listener are installed before cacheRewardedVideo so the cache
            // result is delivered; automatic activity callbacks are off, so onCreate and onStart
            // are called on the main activity here.
            Chartboost.startWithAppId(mainActivity, appId, appSignature);
            Chartboost.setActivityCallbacks(false);
            Chartboost.setDelegate(ChartboostAdListener.getInstance());
            setAdListener();
            Chartboost.onCreate(mainActivity);
            Chartboost.onStart(mainActivity);
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);

            Chartboost.cacheRewardedVideo(getPlacementId());
        }

        private void setAdListener() {
            // Replaces the reward listener left on the singleton by any earlier load, so only the
            // newest rewarded load hears cache results.
            ChartboostAdListener.getInstance().setRewardAdListener(new ChartboostRewardAdListener() {
                @Override
                public void onAdLoadSuccess(String location) {
                    if(TextUtils.equals(getPlacementId(), location) && !isLoaded){
                        isLoaded = true;
                        succeed(ChartBoostStaticRewardAd.this);
                    }
                }

                @Override
                public void onAdFail(String location, CBError.CBImpressionError error) {
                    // Only this placement counts, and a failure after a load is ignored.
                    if (!TextUtils.equals(getPlacementId(), location) || isLoaded) {
                        return;
                    }
                    // For example, INTERNET_UNAVAILABLE becomes CONNECTION_ERROR and
                    // TOO_MANY_CONNECTIONS becomes LOAD_TOO_FREQUENTLY; any error outside the four
                    // cases is reported as UNSPECIFIED.
                    AdErrorCode errorCode = AdErrorCode.UNSPECIFIED;
                    switch (error){
                        case INTERNET_UNAVAILABLE:
                            errorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case NO_AD_FOUND:
                            errorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case TOO_MANY_CONNECTIONS:
                            errorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            break;
                        case INVALID_LOCATION:
                            errorCode = AdErrorCode.NETWORK_INVALID_PARAMETER;
                            break;
                    }
                    fail(errorCode);
                }

                @Override
                public void onAdsClick(String location) {
                    if(ChartBoostStatic.chartReward != null){
                        ChartBoostStatic.chartReward.notifyAdClicked();
                    }
                }

                @Override
                public void onAdsClose(String location) {
                    if(ChartBoostStatic.chartReward != null){
                        ChartBoostStatic.chartReward.notifyAdDismissed();
                    }
                }

                @Override
                public void onAdsReward(String location) {
                    if(ChartBoostStatic.chartReward != null){
                        // A default RewardTerm is sent, since onAdsReward carries only the
                        // location and no amount.
                        RewardTerm reward = new RewardTerm();
                        ChartBoostStatic.chartReward.notifyRewarded(reward);
                    }
                }

                @Override
                public void onAdOpen(String location) {
                    if(ChartBoostStatic.chartReward != null){
                        ChartBoostStatic.chartReward.notifyAdDisplayed();
                    }
                }
            });

        }

        @Override
        public void setContentAd(ChartBoostStaticRewardAd ad) {

        }

        @Override
        public Boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public void onStarkAdDestroy() {
            // Cleared only when it still points at this ad, so destroying an older ad leaves a
            // showing ad's events intact; Chartboost.onDestroy is skipped if there is no main
            // activity.
            if (ChartBoostStatic.chartReward == this) {
                ChartBoostStatic.chartReward = null;
            }
            Activity mainActivity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            if (mainActivity != null) {
                Chartboost.onDestroy(mainActivity);
            }
        }

        @Override
        public BaseStaticRewardAd<ChartBoostStaticRewardAd> onStarkAdSucceed(ChartBoostStaticRewardAd chartBoostStaticRewardAd) {
            return this;
        }

    }

    private ChartBoostStaticRewardAd chartBoostStaticRewardAd;

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void loadAd(Context context, RewardRequestParameter build,
            CustomEventRewardListener customEventRewardListener) {

        // A new ad object replaces the previous one on every call, so destroy reaches only the
        // latest.
        chartBoostStaticRewardAd = new ChartBoostStaticRewardAd(context, build, customEventRewardListener);
        chartBoostStaticRewardAd.load();
    }


    @Override
    public void destroy() {
        if (chartBoostStaticRewardAd != null) {
            chartBoostStaticRewardAd.destroy();
        }
    }

    @Override
    public String getSourceTag() {
        return "cb";
    }

    /**
     * Same "cb" source tag as the interstitial adapter; "cbr" is this adapter's parse tag.
     */
    @Override
    public String getSourceParseTag() {
        return "cbr";
    }

    /**
     * True only when the Chartboost SDK class loads by name; any Throwable during the lookup
     * yields false.
     */
    @Override
    public boolean isSupport() {
        try {
            Class<?> aClass = Class.forName("com.chartboost.sdk.Chartboost");
            if (aClass != null) {
                return true;
            }
        } catch (Throwable ignore) {

        }
        return false;
    }
}
