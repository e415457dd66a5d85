/*
 * Adapts the AppLovin SDK's full-screen interstitial to the Stark mediation interface. loadAd
 * builds a fresh AppLovinStaticInterstitialAd for each request and starts it. The wrapper's
 * onStarkAdLoad applies the consent setting, creates the interstitial dialog and asks the ad
 * service for the next ad in the placement's zone. A received ad is kept in currentAd and reported
 * through succeed; an error code is mapped to an AdErrorCode and reported through fail. show later
 * renders the stored ad on the main thread, with click and display events forwarded to the base
 * class.
 */
package org.galvalor.stark.applovin.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class AppLovinInterstitial extends
        BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {
    private static final String TAG = "Stark.AppLovinInterstitial";

    public static final boolean DEBUG = false;

    private AppLovinStaticInterstitialAd mAppLovinInterstitialAd;

    @Override
    public void init(Context context) {
        super.init(context);
        // The SDK is initialised after the base init, using the same context.
        AppLovinSdk.initializeSdk(context);
    }

    @Override
    public void destroy() {
        // Only the latest wrapper is held, and it is null until loadAd has run. The wrapper's
        // destroy is overridden as empty, so this call does not dismiss the dialog; dismissal
        // happens in onStarkAdDestroy.
        if (mAppLovinInterstitialAd != null) {
            mAppLovinInterstitialAd.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Class.forName throws rather than returning null when the class is absent, so the
            // Throwable catch is what yields false.
            if (Class.forName("com.applovin.adview.AppLovinInterstitialAdDialog") != null) {
                return true;
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter requestParameter,
                       CustomEventInterstitialListener customEventInterstitialListener) {
        // Each call replaces the held wrapper with a new one.
        mAppLovinInterstitialAd = new AppLovinStaticInterstitialAd(context, requestParameter, customEventInterstitialListener);
        mAppLovinInterstitialAd.load();
    }

    @Override
    public String getSourceParseTag() {
        return "al1";
    }

    @Override
    public String getSourceTag() {
        return "al";
    }

    static class AppLovinStaticInterstitialAd extends BaseStaticInterstitialAd<AppLovinStaticInterstitialAd> {
        private Context mContext;
        private AppLovinInterstitialAdDialog interstitialAd;
        private AppLovinAd currentAd;
        /**
         * A main-looper handler lets show be called from any thread while the dialog itself is
         * shown on the UI thread.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());

        public AppLovinStaticInterstitialAd(Context context, InterstitialRequestParameter requestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
            super(context, requestParameter, customEventInterstitialListener);
            mContext = context;
        }


        @Override
        public boolean isAdLoaded() {
            // True once onStarkAdLoad has created the dialog, which happens before adReceived.
            // show also requires currentAd, so it does nothing until an ad has arrived.
            return interstitialAd != null;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        /**
         * Maps the SDK's displayed and hidden callbacks to the base class's displayed and
         * dismissed notifications.
         */
        AppLovinAdDisplayListener appLovinAdDisplayListener = new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                notifyAdDisplayed();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                notifyAdDismissed();
            }
        };

        AppLovinAdClickListener appLovinAdClickListener = new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                notifyAdClicked();
            }
        };

        @Override
        public void show() {
            try {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked inside the posted task because onStarkAdDestroy may clear the
                        // dialog between posting and running. Listeners are attached just before
                        // rendering the ad stored by adReceived.
                        if (interstitialAd != null && currentAd != null) {
                            interstitialAd.setAdClickListener(appLovinAdClickListener);
                            interstitialAd.setAdDisplayListener(appLovinAdDisplayListener);
                            interstitialAd.showAndRender(currentAd);
                        }
                    }
                });
            } catch (Exception ignore) {
            }
        }

        @Override
        public void setContentAd(AppLovinStaticInterstitialAd nativeContentAd) {
        }

        @Override
        public void onStarkAdLoad() {
            // Consent is applied before the dialog is created and the request is made, so each
            // load uses the current setting.
            AppLovinPrivacySettings.setHasUserConsent(StarkConsentSupport.isPersonalizedAdEnable(), mContext);
            interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(mContext), mContext);
            // mPlacementId comes from the base class and serves as the AppLovin zone id.
            AppLovinSdk.getInstance(mContext).getAdService().loadNextAdForZoneId(mPlacementId, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    currentAd = appLovinAd;
                    succeed(AppLovinStaticInterstitialAd.this);
                }

                @Override
                public void failedToReceiveAd(int i) {
                    AdErrorCode newStarkErrorCode;
                    // SDK codes map as follows: 204 to no fill, -103 and -400 to connection error,
                    // -500 to timeout, anything else to unspecified. For example, -400 reports
                    // CONNECTION_ERROR.
                    switch (i) {
                        case 204:
                            newStarkErrorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case -103:
                            newStarkErrorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case -400:
                            newStarkErrorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case -500:
                            newStarkErrorCode = AdErrorCode.NETWORK_TIMEOUT;
                            break;
                        default:
                            newStarkErrorCode = AdErrorCode.UNSPECIFIED;
                            break;
                    }
                    fail(newStarkErrorCode);
                }
            });
        }

        @Override
        public BaseStaticInterstitialAd<AppLovinStaticInterstitialAd> onStarkAdSucceed(AppLovinStaticInterstitialAd downloadData) {
            // The wrapper itself serves as the loaded ad, so the payload passed to succeed comes
            // back as this.
            return this;
        }

        @Override
        public void onStarkAdDestroy() {
            if (interstitialAd != null) {
                // Dismissing and nulling makes isAdLoaded false and turns any still-pending show
                // task into a no-op.
                interstitialAd.dismiss();
                interstitialAd = null;
            }
        }

        @Override
        public boolean onStarkAdError(AdErrorCode b) {
            return false;
        }

        @Override
        public void destroy() {

        }
    }
}
