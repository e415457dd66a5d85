/*
 * Adapts Google Mobile Ads rewarded ads to the Stark reward framework. init starts MobileAds with
 * the application id from manifest meta-data. loadAd creates an AdmobStaticRewardAd on the global
 * Stark context and keeps it as the adapter's current ad. Loading and showing are both posted to
 * the main thread and need the main activity from StarkLifecycleManager; loading also passes the
 * shared AdmobSourceHelper interval gate. show publishes the ad in AdmobStatic.admobReward before
 * displaying it, and the display, dismiss and reward callbacks notify through that static field.
 */
package org.galvalor.stark.admob.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public class AdmobRewardAd extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener>
{
    public static final boolean DEBUG = false;
    public static final String TAG = "Stark.AdmobRewardAd";
    /**
     * Manifest meta-data key read to get the AdMob application id.
     */
    private static final String APP_ID = "com.google.android.gms.ads.APPLICATION_ID";
    private AdmobStaticRewardAd admobStaticRewardAd;

    @Override
    public void init(Context context)
    {
        super.init(context);
        // The SDK is touched only when its rewarded-video class can be loaded.
        if (isSupport())
        {
            try
            {
                String appId = AppUtils.getMetaDataString(context, APP_ID);
                // A missing or empty id skips initialization, and any exception from the lookup or
                // initialize call is swallowed.
                if (!TextUtils.isEmpty(appId))
                {
                    MobileAds.initialize(context, appId);
                }
            }
            catch (Exception e)
            {

            }
        }
    }

    @Override
    public void initActivity(@NonNull Activity mActivity) {
        super.initActivity(mActivity);
        if (isSupport()) {
            MobileAds.getRewardedVideoAdInstance(mActivity);
        }
    }

    @Override
    public void destroy()
    {
        // Only the most recently loaded ad is destroyed, since the field holds one ad.
        if (admobStaticRewardAd != null)
        {
            admobStaticRewardAd.destroy();
        }
    }

    @Override
    public boolean isSupport()
    {
        try
        {
            // Class.forName throws rather than returning null, so a missing class or a linkage
            // error falls through to false.
            if (Class.forName("com.google.android.gms.ads.reward.RewardedVideoAd") != null)
            {
                return true;
            }
        }
        catch (Throwable e)
        {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, RewardRequestParameter parameter, CustomEventRewardListener listener)
    {
        // Uses the global Stark context rather than the passed one. It replaces any previous ad,
        // so destroy() reaches only the latest.
        admobStaticRewardAd = new AdmobStaticRewardAd(StarkGlobalParameter.getStarkContext(), parameter, listener);
        admobStaticRewardAd.load();
    }

    static class AdmobStaticRewardAd extends BaseStaticRewardAd<RewardedAd> {
        private RewardedAd mRewardVideoAd;
        /**
         * Bound to the main looper; load and show both hop onto the UI thread through it.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());

        @Override
        public boolean isExpired() {
            return false;
        }

        public AdmobStaticRewardAd(@NonNull Context context, @NonNull RewardRequestParameter parameter, CustomEventRewardListener listener) {
            super(context, parameter, listener);

        }

        @Override
        public boolean isAdLoaded() {
            // True only after onStarkAdLoad has created the RewardedAd and the SDK reports it
            // loaded.
            return mRewardVideoAd != null && mRewardVideoAd.isLoaded();
        }

        @Override
        public BaseStaticRewardAd<RewardedAd> onStarkAdSucceed(RewardedAd rewardedAd) {
            // The wrapper itself is the ad handed back; the RewardedAd stays in mRewardVideoAd.
            return this;
        }

        @Override
        public void setContentAd(RewardedAd rewardedAd) {

        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public void show() {
            try {
                // The try covers only posting. The Runnable runs later on the main thread, so show
                // returns before anything is displayed.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An ad that is not loaded is skipped without notifying the listener.
                        if (mRewardVideoAd != null && mRewardVideoAd.isLoaded()) {
                            // Published before show so the callbacks below can find it; a later
                            // show replaces it, and events then go to the newer ad.
                            AdmobStatic.admobReward = AdmobStaticRewardAd.this;
                            Activity mainActivity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                            // Without a main activity nothing is shown and no event is reported.
                            if (mainActivity == null) {
                                return;
                            }
                            mRewardVideoAd.show(mainActivity, new RewardedAdCallback() {
                                @Override
                                public void onRewardedAdClosed() {
                                    super.onRewardedAdClosed();
                                    if (AdmobStatic.admobReward != null)
                                        AdmobStatic.admobReward.notifyAdDismissed();

                                }

                                @Override
                                public void onRewardedAdOpened() {
                                    super.onRewardedAdOpened();
                                    if (AdmobStatic.admobReward != null)
                                        AdmobStatic.admobReward.notifyAdDisplayed();
                                }
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                    super.onUserEarnedReward(rewardItem);
                                    if (AdmobStatic.admobReward != null)
                                    {

                                        // Copies the SDK's reward amount and type into the Stark
                                        // RewardTerm before notifying.
                                        org.galvalor.stark.openapi.RewardTerm rewardTerm = new org.galvalor.stark.openapi.RewardTerm();
                                        rewardTerm.setAmount(rewardItem.getAmount());
                                        rewardTerm.setType(rewardItem.getType());
                                        AdmobStatic.admobReward.notifyRewarded(rewardTerm);
                                    }
                                }
                            });
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public void onStarkAdLoad() {
            try {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The gate is checked when the Runnable runs, not when onStarkAdLoad is
                        // called.
                        if (!AdmobSourceHelper.isOverLoadIntervalLimit()) {
                            fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                            return;
                        }

                        Activity mainActivity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                        if (mainActivity == null) {
                            // The RewardedAd needs an activity, so its absence fails the load with
                            // CONTEXT_ERROR.
                            fail(AdErrorCode.CONTEXT_ERROR);
                            return;
                        }

                        // A new RewardedAd for every load, replacing the previous reference.
                        mRewardVideoAd = new RewardedAd(mainActivity, mPlacementId);
                        AdRequest.Builder spaceRequestBuilder = new AdRequest.Builder();
                        // npa=1 in the AdMob network extras asks for non-personalized ads when
                        // personalized ads are disabled.
                        if (!StarkConsentSupport.isPersonalizedAdEnable()) {
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            spaceRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                        }
                        mRewardVideoAd.loadAd(spaceRequestBuilder.build(), new RewardedAdLoadCallback() {
                            @Override
                            public void onRewardedAdLoaded() {
                                super.onRewardedAdLoaded();
                                // Passes the loaded RewardedAd on; onStarkAdSucceed then returns
                                // this wrapper.
                                succeed(mRewardVideoAd);
                            }

                            @Override
                            public void onRewardedAdFailedToLoad(int i) {
                                super.onRewardedAdFailedToLoad(i);
                                AdErrorCode errorCode;
                                // Same mapping as the native adapter: known AdRequest codes map to
                                // Stark codes, and all others become UNSPECIFIED.
                                switch (i) {
                                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                        errorCode = AdErrorCode.INTERNAL_ERROR;
                                        break;
                                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                        errorCode = AdErrorCode.NETWORK_INVALID_REQUEST;
                                        break;
                                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                        errorCode = AdErrorCode.CONNECTION_ERROR;
                                        break;
                                    case AdRequest.ERROR_CODE_NO_FILL:
                                        errorCode = AdErrorCode.NETWORK_NO_FILL;
                                        break;
                                    default:
                                        errorCode = AdErrorCode.UNSPECIFIED;
                                        break;
                                }
                                fail(errorCode);
                            }
                        });

                        // Recorded right after the request is issued, so the shared interval also
                        // delays native loads.
                        AdmobSourceHelper.setSourceLoadTime();
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public Boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public void onStarkAdDestroy() {

        }
    }

    @Override
    public String getSourceParseTag() {
        return "abr";
    }

    @Override
    public String getSourceTag() {
        return "ab";
    }

}
