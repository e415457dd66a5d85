/*
 * Connects Vungle rewarded video to the framework's reward network contract, using the same
 * manifest key and SDK start steps as the interstitial adapter. init reads the app id and starts
 * the SDK if needed. Each loadAd builds a new nested ad object and loads it; that object starts
 * the SDK on demand, loads the placement and plays it. Load results become succeed or fail, with
 * Vungle exception codes mapped to framework error codes. The end of playback reports a click,
 * then a reward on completion, then dismissal, in that order.
 */
package org.galvalor.stark.vungle.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class VungleRewardAd extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener>  {
    public static final String TAG = "Stark." + VungleRewardAd.class.getSimpleName();
    public static final boolean DEBUG = false;
    private static final String APP_ID = "com.vungle.app.key";
    /**
     * Read lazily from meta-data and only while still empty, so one successful read is reused for
     * later calls.
     */
    private String appid;
    /**
     * Replaced on every loadAd, so destroy reaches only the most recent ad object.
     */
    private VungleStaticRewardAd vungleStaticRewardAd;

    @Override
    public void init(Context context) {
        super.init(context);
        // Returns before any Vungle class is referenced when the SDK is not bundled.
        if (!isSupport()) {
            return;
        }
        if (TextUtils.isEmpty(appid)) {
            try {
                appid = AppUtils.getMetaDataString(context, APP_ID);
            } catch (Exception e) {
            }
        }
        // Vungle state is static and shared with the interstitial adapter. If either adapter has
        // already started it, this start and its consent update are both skipped.
        if(!Vungle.isInitialized()) {
            Vungle.init(appid, context, new InitCallback() {
                @Override
                public void onSuccess() {
                    // OPTED_OUT when personalized ads are disabled, otherwise OPTED_IN, with the
                    // same fixed version string in both cases.
                    if (!StarkConsentSupport.isPersonalizedAdEnable()) {
                        Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                    } else {
                        Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                    }
                }

                @Override
                public void onError(Throwable throwable) {

                }

                @Override
                public void onAutoCacheAdAvailable(String placementId) {

                }

            });
        }
    }

    @Override
    public void destroy() {
        if (vungleStaticRewardAd != null) {
            vungleStaticRewardAd.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Reflection probe; any Throwable raised by the lookup reports the SDK as unsupported.
            return Class.forName("com.vungle.warren.Vungle") != null;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void loadAd(Context context, RewardRequestParameter rewardRequestParameter, CustomEventRewardListener customEventRewardListener) {
        // Meta-data lookup errors are swallowed, leaving appid empty or null for the SDK start.
        if (TextUtils.isEmpty(appid)) {
            try {
                appid = AppUtils.getMetaDataString(context, APP_ID);
            } catch (Exception e) {
            }
        }
        // Unlike the interstitial adapter, every call builds a new object, so each request uses
        // its own parameter and listener. The previous object is not destroyed here.
        vungleStaticRewardAd = new VungleStaticRewardAd(context, rewardRequestParameter, customEventRewardListener, appid);
        vungleStaticRewardAd.load();
    }

    @Override
    public String getSourceParseTag() {
        return "vr";
    }

    @Override
    public String getSourceTag() {
        return "vun";
    }

    static class VungleStaticRewardAd extends BaseStaticRewardAd<VungleStaticRewardAd>{
        /**
         * A default AdConfig, passed unchanged to every playAd.
         */
        private AdConfig vungleConfig = new AdConfig();
        private String vungleAppId;

        public VungleStaticRewardAd(Context context, RewardRequestParameter parameter, CustomEventRewardListener listener, String appId) {
            super(context, parameter, listener);
            this.vungleAppId = appId;
        }

        @Override
        public boolean isAdLoaded() {
            // Asks Vungle whether the placement has a cached ad instead of keeping a local flag.
            return Vungle.canPlayAd(mPlacementId);
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public void show() {
            try {
                // Runs on the caller's thread with no switch to the main thread. A placement with
                // nothing ready does nothing, while an exception from the check or the play call
                // fails the request with UNSPECIFIED.
                if (Vungle.canPlayAd(mPlacementId)) {
                    Vungle.playAd(mPlacementId, vungleConfig, vunglePlayAdCallback);
                }
            } catch (Exception e) {
                fail(AdErrorCode.UNSPECIFIED);
            }
        }

        @Override
        public void onStarkAdLoad() {
            // Starting the SDK here lets a load succeed without a prior init. The load is issued
            // only after onSuccess has applied consent.
            if(!Vungle.isInitialized()) {
                Vungle.init(vungleAppId, mContext, new InitCallback() {
                    @Override
                    public void onSuccess() {
                        if (!StarkConsentSupport.isPersonalizedAdEnable()) {
                            Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                        } else {
                            Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                        }
                        Vungle.loadAd(mPlacementId, vungleLoadAdCallback);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed SDK start reports AD_SOURCE_NOT_INIT, and no load is attempted.
                        fail(AdErrorCode.AD_SOURCE_NOT_INIT);
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String placementId) {

                    }

                });
            } else {
                Vungle.loadAd(mPlacementId, vungleLoadAdCallback);
            }
        }

        @Override
        public Boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public BaseStaticRewardAd<VungleStaticRewardAd> onStarkAdSucceed(VungleStaticRewardAd vungleStaticRewardAd) {
            // The ad object itself is returned as the succeeded ad.
            return this;
        }

        @Override
        public void setContentAd(VungleStaticRewardAd vungleStaticRewardAd) {

        }

        private final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
            @Override
            public void onAdLoad(String s) {
                succeed(VungleStaticRewardAd.this);
            }

            @Override
            public void onError(String s, Throwable throwable) {
                try {
                    // The cast expects a VungleException. Any other Throwable, or null, throws and
                    // reaches the catch, which yields UNSPECIFIED.
                    int code = ((VungleException)throwable).getExceptionCode();
                    AdErrorCode errorCode = AdErrorCode.UNSPECIFIED;
                    // Code 1 gives NETWORK_NO_FILL, 0 gives NETWORK_INVALID_PARAMETER, 8 gives
                    // LOAD_TOO_FREQUENTLY and 9 gives AD_SOURCE_NOT_INIT. For example, code 3
                    // reaches default and yields UNSPECIFIED.
                    switch (code) {
                        case 1:
                            errorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case 0:
                            errorCode = AdErrorCode.NETWORK_INVALID_PARAMETER;
                            break;
                        case 8:
                            errorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            break;
                        case 9:
                            errorCode = AdErrorCode.AD_SOURCE_NOT_INIT;
                            break;
                        default:
                            errorCode = AdErrorCode.UNSPECIFIED;
                            break;

                    }
                    fail(errorCode);
                } catch (Exception e) {
                    AdErrorCode errorCode = AdErrorCode.UNSPECIFIED;
                    fail(errorCode);
                }
            }
        };

        private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
            @Override
            public void onAdStart(String s) {
                notifyAdDisplayed();
            }

            @Override
            public void onAdEnd(String s, boolean completed, boolean isCTAClicked) {
                // Listeners see a click first, then the reward only if the video played to
                // completion, then the dismissal. An incomplete view still dismisses but grants
                // nothing.
                if (isCTAClicked) {
                    notifyAdClicked();
                }
                if (completed) {
                    // The reward is a RewardTerm built with its no-argument constructor.
                    notifyRewarded(new RewardTerm());
                }
                notifyAdDismissed();
            }

            @Override
            public void onError(String s, Throwable throwable) {
                // Every playback error reports UNSPECIFIED, whatever the Throwable.
                AdErrorCode errorCode = AdErrorCode.UNSPECIFIED;
                fail(errorCode);
            }
        };
    }
}
