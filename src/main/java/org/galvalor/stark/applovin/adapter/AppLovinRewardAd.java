/*
 * Adapts the AppLovin incentivized interstitial SDK to the Stark reward-ad framework. loadAd
 * builds a fresh AppLovinStaticRewardAd. Its onStarkAdLoad applies the consent flag, creates the
 * interstitial (by placement id when one is set) and preloads it, then reports either success or a
 * mapped AdErrorCode. show later posts to the main thread and displays the ad only if it is ready,
 * wiring four listeners that turn AppLovin display, click and playback events into Stark
 * notifications. The interstitial is released when the ad is hidden or the wrapper is destroyed,
 * after which isAdLoaded returns false.
 */
package org.galvalor.stark.applovin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class AppLovinRewardAd extends
        BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {

    public static final boolean DEBUG = false;
    public static final String TAG = "Stark.AppLovinRewardAd";

    /**
     * Holds only the most recent request; each loadAd call replaces it, so destroy reaches just
     * the latest wrapper.
     */
    private AppLovinStaticRewardAd appLovinStaticRewardAd;


    @Override
    public void init(Context context) {
        super.init(context);
        // Starts the AppLovin SDK when the network is initialized; the interstitial later gets its
        // SDK through AppLovinSdk.getInstance or the context.
        AppLovinSdk.initializeSdk(context);
    }

    @Override
    public void initActivity(Activity activity) {
        super.initActivity(activity);
    }

    @Override
    public void destroy() {
        // Null until the first loadAd, so destroying an adapter that never loaded does nothing.
        if (appLovinStaticRewardAd != null) {
            appLovinStaticRewardAd.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Support is decided by whether the AppLovin interstitial class can be loaded; any
            // Throwable, such as a missing class, makes the result false.
            Class aClass = Class.forName("com.applovin.adview.AppLovinIncentivizedInterstitial");
            if (aClass != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, RewardRequestParameter adRequestParameter,
                          CustomEventRewardListener customEventRewardListener) {
        // The passed context is not used; the wrapper is built with the Stark global context,
        // which then also serves for consent, SDK lookup and show.
        appLovinStaticRewardAd = new AppLovinStaticRewardAd(StarkGlobalParameter.getStarkContext(),
                adRequestParameter, customEventRewardListener);
        appLovinStaticRewardAd.load();
    }

    @Override
    public String getSourceParseTag() {
        // The parse tag differs from the source tag, and the source tag is the same "al" used by
        // the native adapter.
        return "alr";
    }

    @Override
    public String getSourceTag() {
        return "al";
    }

    static class AppLovinStaticRewardAd extends BaseStaticRewardAd<AppLovinStaticRewardAd> {

        /**
         * Created on each onStarkAdLoad and set back to null once the ad is hidden or destroyed,
         * which is why every access checks for null.
         */
        private AppLovinIncentivizedInterstitial myIncent;
        private Context mContext;
        /**
         * Bound to the main looper so show runs the AppLovin display call on the UI thread
         * whatever thread calls it.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());


        public AppLovinStaticRewardAd(Context context, RewardRequestParameter adRequestParameter,
                                      CustomEventRewardListener customEventRewardListener) {
            super(context, adRequestParameter, customEventRewardListener);
            this.mContext = context;
        }

        @Override
        public boolean isAdLoaded() {
            // Readiness is delegated to AppLovin, and it turns false as soon as adHidden or
            // onStarkAdDestroy nulls the interstitial.
            return myIncent != null && myIncent.isAdReadyToDisplay();
        }

        @Override
        public BaseStaticRewardAd<AppLovinStaticRewardAd> onStarkAdSucceed(AppLovinStaticRewardAd reward) {
            // The wrapper itself stands for the loaded ad, since the AppLovin ad stays inside
            // myIncent.
            return this;
        }

        @Override
        public Boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public void setContentAd(AppLovinStaticRewardAd reward) {


        }

        @Override
        public void show() {
            try {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked inside the posted runnable rather than before posting, because
                        // the interstitial can be hidden or destroyed in between; an ad that is
                        // not ready is simply not shown.
                        if (myIncent != null && mContext != null) {
                            if (myIncent.isAdReadyToDisplay()) {
                                try {
                                    // Passes the four listener fields below so reward, playback,
                                    // display and click events reach the Stark callbacks.
                                    myIncent.show(mContext, appLovinAdRewardListener,
                                            appLovinAdVideoPlaybackListener, appLovinAdDisplayListener,
                                            appLovinAdClickListener);
                                } catch (Exception e1) {
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public void onStarkAdLoad() {
            //app consent
            AppLovinPrivacySettings.setHasUserConsent(StarkConsentSupport.isPersonalizedAdEnable(),mContext);

            // Runs after the consent flag has been pushed to AppLovin. A non-empty placement id
            // selects the placement-specific interstitial; with an empty or null id the default
            // interstitial for the context is created.
            if (!TextUtils.isEmpty(mPlacementId)) {
                myIncent = AppLovinIncentivizedInterstitial.create(mPlacementId, AppLovinSdk.getInstance(mContext));
            } else {
                myIncent = AppLovinIncentivizedInterstitial.create(mContext);
            }
            // Each load preloads once; adReceived reports this wrapper as the succeeded ad and
            // failedToReceiveAd reports a mapped error.
            myIncent.preload(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    succeed(AppLovinStaticRewardAd.this);
                }

                @Override
                public void failedToReceiveAd(int i) {
                    // AppLovin codes are mapped by exact value: -500 gives NETWORK_TIMEOUT, -400
                    // and -103 both give CONNECTION_ERROR, 204 gives NETWORK_NO_FILL, and any
                    // other value, for example -1, stays UNSPECIFIED.
                    AdErrorCode adErrorCode = AdErrorCode.UNSPECIFIED;
                    if (i == -500) {
                        adErrorCode = AdErrorCode.NETWORK_TIMEOUT;
                    } else if (i == -400) {
                        adErrorCode = AdErrorCode.CONNECTION_ERROR;
                    } else if (i == -103) {
                        adErrorCode = AdErrorCode.CONNECTION_ERROR;
                    } else if (i == 204) {
                        adErrorCode = AdErrorCode.NETWORK_NO_FILL;
                    }
                    fail(adErrorCode);
                }
            });
        }

        @Override
        public void onStarkAdDestroy() {
            if (myIncent != null) {
                // Dismissing before nulling closes any ad still on screen; afterward isAdLoaded is
                // false and show does nothing.
                myIncent.dismiss();
                myIncent = null;
            }
        }

        /**
         * Every reward validation callback is empty; the reward is granted from playback
         * completion in the playback listener instead.
         */
        AppLovinAdRewardListener appLovinAdRewardListener = new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int i) {

            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
            }
        };


        AppLovinAdVideoPlaybackListener appLovinAdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {


            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd,
                                           double percentViewed, boolean fullyWatched) {
                // A reward is reported only when the video was fully watched. The RewardTerm
                // keeps its default values.
                if (fullyWatched) {
                    RewardTerm t = new RewardTerm();
                    notifyRewarded(t);
                }
            }
        };

        AppLovinAdDisplayListener appLovinAdDisplayListener = new AppLovinAdDisplayListener() {


            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                notifyAdDisplayed();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // Stark hears of the dismissal first; the interstitial is then released, so each
                // load serves one display and another load is needed before show works again.
                notifyAdDismissed();
                if (myIncent != null) {
                    myIncent.dismiss();
                    myIncent = null;
                }
            }
        };

        AppLovinAdClickListener appLovinAdClickListener = new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                notifyAdClicked();
            }
        };
    }
}
