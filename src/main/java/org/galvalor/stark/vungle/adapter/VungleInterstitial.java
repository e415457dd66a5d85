/*
 * Connects the Vungle SDK to the framework's interstitial network contract. init reads the Vungle
 * app key from manifest meta-data and starts the SDK once. The first loadAd builds a nested ad
 * object and every loadAd asks it to load; that object drives Vungle's load and play calls. If the
 * SDK is still not started at load time, the nested object starts it first, so loading does not
 * depend on init having finished. Load results become succeed or fail calls, and playback events
 * become displayed, clicked and dismissed notifications.
 */
package org.galvalor.stark.vungle.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class VungleInterstitial  extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    /**
     * Manifest meta-data key holding the Vungle app id. VungleRewardAd reads the same key, so one
     * manifest entry serves both adapters.
     */
    private static final String APP_ID = "com.vungle.app.key";
    /**
     * Filled lazily from meta-data by init or loadAd, and only while it is still empty, so a value
     * read once is kept for later calls.
     */
    private String appId;
    /**
     * Built on the first loadAd and reused for all later loads; destroy forwards to it.
     */
    private VungleStaticInterstitial vungleStaticInterstitial;
    public final static String TAG = VungleInterstitial.class.getSimpleName();
    public final static boolean DEBUG = false;

    @Override
    public void init(Context context) {
        super.init(context);
        // Returns before any Vungle class is touched when the SDK is absent from the app.
        if (!isSupport()) {
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            // Lookup failures are swallowed, so appId stays empty or null and is passed to
            // Vungle.init unchanged.
            try {
                appId = AppUtils.getMetaDataString(context, APP_ID);
            } catch (Exception e) {
            }
        }
        // Vungle state is static and shared, so init is skipped when the reward adapter or a
        // nested load has already started the SDK. In that case the consent update below is
        // skipped too.
        if(!Vungle.isInitialized()) {
            Vungle.init(appId, context, new InitCallback() {
                @Override
                public void onSuccess() {
                    // Consent follows the framework's personalization switch: disabled maps to
                    // OPTED_OUT and enabled to OPTED_IN, with the same fixed version string either
                    // way.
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
        if (vungleStaticInterstitial != null) {
            vungleStaticInterstitial.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Probes for the SDK by reflection. Any Throwable, such as ClassNotFoundException,
            // means unsupported.
            return Class.forName("com.vungle.warren.Vungle") != null;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter interstitialRequestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
        // Only the first call builds the ad object, so the context, parameter and listener passed
        // to later calls are not used. Every call still triggers load on that same object.
        if (vungleStaticInterstitial == null) {
            if (TextUtils.isEmpty(appId)) {
                try {
                    appId = AppUtils.getMetaDataString(context, APP_ID);
                } catch (Exception e) {
                }
            }
            vungleStaticInterstitial = new VungleStaticInterstitial(context, interstitialRequestParameter, customEventInterstitialListener, appId);
        }
        vungleStaticInterstitial.load();
    }

    @Override
    public String getSourceParseTag() {
        return "vun1";
    }

    @Override
    public String getSourceTag() {
        return "vun";
    }

    /**
     * Holds one ad request. mContext, mPlacementId and the succeed, fail and notify methods used
     * here come from the base class.
     */
    static class VungleStaticInterstitial extends BaseStaticInterstitialAd<VungleStaticInterstitial> {

        private AdConfig vungleConfig = new AdConfig();
        /**
         * Bound to the main looper, so show runs playAd on the UI thread whichever thread calls
         * show.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());
        private String vungleAppId;

        public VungleStaticInterstitial(Context context, InterstitialRequestParameter parameter, CustomEventInterstitialListener listener, String appId) {
            super(context, parameter, listener);
            this.vungleAppId = appId;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public void onStarkAdLoad() {
            // Starts the SDK when needed, so a load works even if the adapter's init never ran or
            // has not completed. Loading then waits for onSuccess, which sets consent first.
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
                        // A failed SDK start ends the request with AD_SOURCE_NOT_INIT, and no load
                        // is attempted.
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
        public void onStarkAdDestroy() {

        }

        @Override
        public boolean isAdLoaded() {
            // Readiness is asked from Vungle for the placement rather than tracked locally, so it
            // reflects the SDK's cache state.
            return Vungle.canPlayAd(mPlacementId);
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public BaseStaticInterstitialAd<VungleStaticInterstitial> onStarkAdSucceed(VungleStaticInterstitial vungleStaticInterstitial) {
            return this;
        }

        @Override
        public void setContentAd(VungleStaticInterstitial vungleStaticInterstitial) {

        }

        @Override
        public void show() {
            try {
                // The check and play run later on the main thread. This try catches only
                // exceptions from post itself, not exceptions thrown inside the runnable.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If no ad is ready for the placement, nothing plays and no callback
                        // fires.
                        if (Vungle.canPlayAd(mPlacementId)) {
                            Vungle.playAd(mPlacementId, vungleConfig, vunglePlayAdCallback);
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        private final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
            @Override
            public void onAdLoad(String s) {
                succeed(VungleStaticInterstitial.this);
            }

            @Override
            public void onError(String s, Throwable throwable) {
                try {
                    // The cast expects a VungleException. Any other Throwable, or null, throws
                    // here and lands in the catch, which yields UNSPECIFIED.
                    int code = ((VungleException)throwable).getExceptionCode();
                    AdErrorCode errorCode = AdErrorCode.UNSPECIFIED;
                    // Maps 1 to NETWORK_NO_FILL, 0 to NETWORK_INVALID_PARAMETER, 8 to
                    // LOAD_TOO_FREQUENTLY and 9 to AD_SOURCE_NOT_INIT. Any other code, for example
                    // 5, falls to default and yields UNSPECIFIED.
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
                // A click is reported from the end event, and only when Vungle flags a
                // call-to-action click. It always comes before the dismissal.
                if (isCTAClicked) {
                    notifyAdClicked();
                }
                notifyAdDismissed();
            }

            @Override
            public void onError(String s, Throwable throwable) {
                // Any playback error reports UNSPECIFIED through fail, whatever its cause.
                AdErrorCode errorCode = AdErrorCode.UNSPECIFIED;
                fail(errorCode);
            }
        };
    }
}
