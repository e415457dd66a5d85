/*
 * Adapts AdColony rewarded ads to the stark ad framework. The outer class reads and caches the app
 * id from manifest metadata and builds a new AdColonyStaticRewardAd on every loadAd, replacing the
 * previous one. In onStarkAdLoad the inner ad needs the main activity and a non-empty app id, then
 * configures AdColony with consent flags and installs the reward listener. It requests the
 * placement unless it already holds an interstitial whose d() returns false. show publishes the ad
 * through AdcolonyStatic, so that reward, open, close and click callbacks reach the ad being
 * shown.
 */
package org.galvalor.stark.adcolony.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.c_2;
import com.adcolony.sdk.n;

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

public class AdColonyRewardAd extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {

    public final static String TAG = "Stark.AdColonyRewardAd";
    public static final boolean DEBUG = false;
    private static final String APP_ID = "reward.sdk.adcolony.appid";
    private AdColonyStaticRewardAd adColonyStaticRewardAd;
    private String appid;

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public String getSourceTag() {
        return "";
    }

    @Override
    public String getSourceParseTag() {
        return "";
    }

    @Override
    public boolean isSupport() {
        try {
            if (Class.forName("com.adcolony.sdk.a") != null) {
                return true;
            }
        } catch (Throwable e) {
            // Ignore
        }
        return false;
    }

    @Override
    public void loadAd(Context context, RewardRequestParameter requestParameter, CustomEventRewardListener customEventRewardListener) {
        // Looked up once per adapter; a failure is printed and leaves appid empty, which makes
        // onStarkAdLoad fail with NETWORK_INVALID_PARAMETER.
        if (TextUtils.isEmpty(appid)) {
            try {
                appid = AppUtils.getMetaDataString(context, APP_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each call replaces the previous inner ad without destroying it, so destroy() reaches
        // only the latest one.
        adColonyStaticRewardAd = new AdColonyStaticRewardAd(context, requestParameter, customEventRewardListener,appid);
        adColonyStaticRewardAd.load();
    }

    @Override
    public void destroy() {
        if (adColonyStaticRewardAd != null){
            adColonyStaticRewardAd.destroy();
        }
    }

    /**
     * The type parameter is the wrapper class itself, so succeed hands over this wrapper and not
     * the AdColony object.
     */
    static class AdColonyStaticRewardAd extends BaseStaticRewardAd<AdColonyStaticRewardAd> {

        private AdColonyInterstitial adColonyInterstitial;
        /**
         * Only onRequestFilled assigns this, so once it is true it stays true for this instance.
         */
        private boolean isReady;
        private Handler uiHandler = new Handler(Looper.getMainLooper());
        private String appid;


        public AdColonyStaticRewardAd(Context context, RewardRequestParameter requestParameter, CustomEventRewardListener customEventRewardListener,String appid) {
            super(context, requestParameter, customEventRewardListener);
            this.appid = appid;
        }
        @Override
        public boolean isAdLoaded() {
            return isReady;
        }

        @Override
        public BaseStaticRewardAd<AdColonyStaticRewardAd> onStarkAdSucceed(AdColonyStaticRewardAd rewardAd) {
            return this;
        }

        @Override
        public void setContentAd(AdColonyStaticRewardAd contentAd) {
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public void onStarkAdDestroy() {
            // The global reward listener is cleared before e() is called on the held interstitial;
            // if no fill arrived, nothing is cleared.
            if (adColonyInterstitial != null) {
                AdColony.a((AdColonyRewardListener) null);
                adColonyInterstitial.e();
            }
        }

        @Override
        public Boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public void onStarkAdLoad() {
            Activity actContext = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            if (actContext == null) {
                fail(AdErrorCode.CONTEXT_ERROR);
                return;
            }
            // Checked after the activity, so when both are missing the load reports CONTEXT_ERROR.
            if(TextUtils.isEmpty(appid)) {
                fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
                return;
            }
            final String personalAd;
            final boolean consentable;
            if (StarkConsentSupport.isPersonalizedAdEnable()) {
                personalAd = "1";
                consentable = true;
            }else{
                personalAd = "0";
                consentable = false;
            }
            AdColony.a(actContext, new c_2().a(personalAd).a(consentable), appid, mPlacementId);
            // Registered globally on each load, replacing whatever reward listener was set before.
            AdColony.a(adColonyRewardListener);
            // Requests only when nothing is held or the held interstitial's d() returns true; if
            // neither holds, this load calls neither succeed nor fail.
            if(adColonyInterstitial == null || adColonyInterstitial.d()){
                AdColony.a(mPlacementId, adcolonylistener);
            }
        }

        @Override
        public boolean isExpired() {
            if (adColonyInterstitial != null) {
                return adColonyInterstitial.d();
            }
            return super.isExpired();
        }

        @Override
        public void show(){
            try {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Readiness at show time is judged by d() on the held interstitial rather
                        // than by isReady.
                        if (adColonyInterstitial != null && !adColonyInterstitial.d()) {
                            // Set before playback so that the reward and lifecycle callbacks reach
                            // this instance.
                            AdcolonyStatic.adcolonyReward = AdColonyStaticRewardAd.this;
                            adColonyInterstitial.a();
                        }
                    }
                });
            } catch (Exception e) {
                // Ignore
            }
        }


        private AdColonyRewardListener adColonyRewardListener = new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward adColonyReward) {
                if (AdcolonyStatic.adcolonyReward != null) {
                    // Reports a default RewardTerm; the AdColonyReward argument is not read.
                    RewardTerm rewardTerm = new RewardTerm();
                    AdcolonyStatic.adcolonyReward.notifyRewarded(rewardTerm);
                }
            }
        };

        private AdColonyInterstitialListener adcolonylistener = new AdColonyInterstitialListener() {
                @Override
                public void onRequestNotFilled(n error) {
                    super.onRequestNotFilled(error);
                    AdErrorCode errorState = AdErrorCode.NETWORK_NO_FILL;
                    fail(errorState);
                }

                @Override
                public void onOpened(AdColonyInterstitial interstitial) {
                    super.onOpened(interstitial);
                    if(AdcolonyStatic.adcolonyReward != null) {
                        AdcolonyStatic.adcolonyReward.notifyAdDisplayed();
                    }
                }

                @Override
                public void onClosed(AdColonyInterstitial interstitial) {
                    super.onClosed(interstitial);
                    if(AdcolonyStatic.adcolonyReward != null) {
                        AdcolonyStatic.adcolonyReward.notifyAdDismissed();
                    }
                }

                @Override
                public void onExpiring(AdColonyInterstitial interstitial) {
                    super.onExpiring(interstitial);
                    // Requests the same placement again with this listener, so a later fill
                    // replaces adColonyInterstitial and calls succeed again.
                    AdColony.a(mPlacementId, this);
                }

                @Override
                public void onClicked(AdColonyInterstitial interstitial) {
                    super.onClicked(interstitial);
                    if(AdcolonyStatic.adcolonyReward != null) {
                        AdcolonyStatic.adcolonyReward.notifyAdClicked();
                    }
                }

                @Override
                public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                    // Written without a null check, and isReady becomes true for whatever object
                    // arrives.
                    AdColonyStaticRewardAd.this.adColonyInterstitial = adColonyInterstitial;
                    isReady = true;
                    succeed(AdColonyStaticRewardAd.this);
                }
            };
        }
    }
