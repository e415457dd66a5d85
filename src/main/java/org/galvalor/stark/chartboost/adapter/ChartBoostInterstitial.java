/*
 * Adapts Chartboost interstitials to the Stark ad framework. loadAd builds a
 * ChartBoostStaticInterstitialAd and calls load, which leads to onStarkAdLoad starting the
 * Chartboost SDK on the main activity and caching an interstitial for the placement. Load results
 * come back through the shared ChartboostAdListener singleton to the listener this ad registers,
 * and that listener reports succeed or fail. Display events go through the static
 * ChartBoostStatic.chartInterstitial slot instead: show fills it with this ad just before the SDK
 * displays it, and onStarkAdDestroy clears it.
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
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

@SuppressLint("LongLogTag")
public class ChartBoostInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    private static final String TAG = "Stark.ChartBoostInterstitial";
    public static final boolean DEBUG = false;

    /**
     * After the first success, isLoaded causes later successes and failures for the same placement
     * to be ignored, so the framework hears at most one success per load.
     */
    static class ChartBoostStaticInterstitialAd extends BaseStaticInterstitialAd<ChartBoostStaticInterstitialAd> {


        private Context mContext;
        /**
         * Main-looper handler, so show hands the display call to the UI thread whichever thread
         * calls it.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());
        private String appId;
        private String appSignature;
        private boolean isLoaded = false;

        public ChartBoostStaticInterstitialAd(Context context, InterstitialRequestParameter requestParameter,
                CustomEventInterstitialListener customEventInterstitialListener) {
            super(context, requestParameter, customEventInterstitialListener);
            mContext = context;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public void onStarkAdLoad() {
            // The SDK is started against the main activity tracked by StarkLifecycleManager, not
            // the passed context; if there is none, the load fails at once with CONTEXT_ERROR.
            Activity mainActivity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            if (mainActivity == null) {
                fail(AdErrorCode.CONTEXT_ERROR);
                return;
            }

            try {
                // String.valueOf turns a null result into the text "null", which is why the check
                // below rejects that text as well as empty values; a thrown exception is swallowed
                // and leaves the field at its prior value.
                appId = String.valueOf(AppUtils.getMetaDataString(mContext , "chartboost_api_appkey" ));
                appSignature = String.valueOf(AppUtils.getMetaDataString(mContext , "chartboost_api_appsign" ));
            } catch (Exception e) {

            }
            isLoaded = false;
            // Consent is set before the credential check, so it is applied even when the load then
            // fails: personalized ads enabled gives YES_BEHAVIORAL, otherwise NO_BEHAVIORAL.
            Chartboost.CBPIDataUseConsent consent = StarkConsentSupport.isPersonalizedAdEnable() ? 
                Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL : Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL;
                Chartboost.setPIDataUseConsent(mContext, consent);
            if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature)
                    || "null".equals(appId) || "null".equals(appSignature)){
                fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
                return;
            }
            // The delegate and this ad's listener are installed before caching starts, so the
            // cache result has somewhere to go; with automatic activity callbacks turned off,
            // onCreate and onStart are called on the main activity here.
            Chartboost.startWithAppId(mainActivity, appId, appSignature);
            Chartboost.setActivityCallbacks(false);
            Chartboost.setDelegate(ChartboostAdListener.getInstance());
            setAdListener();

            Chartboost.onCreate(mainActivity);

            Chartboost.onStart(mainActivity);

            Chartboost.setLoggingLevel(CBLogging.Level.ALL);

            Chartboost.cacheInterstitial(getPlacementID());
        }

        /**
         * Replaces whatever listener the previous interstitial load put on the singleton, so only
         * the latest load hears load results. Load results are matched on placement; click, close
         * and open are not, and go to whichever ad sits in ChartBoostStatic.chartInterstitial.
         */
        private void setAdListener() {
            ChartboostAdListener.getInstance().setInterAdListener(new ChartboostInterAdListener() {
                @Override
                public void onAdLoadSuccess(String location) {
                    if (TextUtils.equals(getPlacementID(), location) && !isLoaded) {
                        isLoaded = true;
                        succeed(ChartBoostStaticInterstitialAd.this);
                    }
                }

                @Override
                public void onAdFail(String location, CBError.CBImpressionError error) {
                    if (!TextUtils.equals(getPlacementID(), location) || isLoaded) {
                        return;
                    }
                    // SDK errors map to framework codes, for example NO_AD_FOUND to
                    // NETWORK_NO_FILL and INVALID_LOCATION to NETWORK_INVALID_PARAMETER; any other
                    // error stays UNSPECIFIED.
                    AdErrorCode errorCode = AdErrorCode.UNSPECIFIED;
                    switch (error) {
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
                    if (ChartBoostStatic.chartInterstitial != null) {
                        ChartBoostStatic.chartInterstitial.notifyAdClicked();
                    }
                }

                @Override
                public void onAdsClose(String location) {
                    if (ChartBoostStatic.chartInterstitial != null) {
                        ChartBoostStatic.chartInterstitial.notifyAdDismissed();
                    }
                }

                @Override
                public void onAdOpen(String location) {
                    if (ChartBoostStatic.chartInterstitial != null) {
                        ChartBoostStatic.chartInterstitial.notifyAdDisplayed();
                    }
                }
            });

        }

        @Override
        public void onStarkAdDestroy() {
            // Cleared only if it still points at this ad, so destroying an older ad does not cut
            // off events for one being shown.
            if (ChartBoostStatic.chartInterstitial == ChartBoostStaticInterstitialAd.this) {
                ChartBoostStatic.chartInterstitial = null;
            }
            Activity mainActivity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            if (mainActivity != null) {
                Chartboost.onDestroy(mainActivity);
            }
        }

        /**
         * Answers from the SDK's cache for the placement rather than from isLoaded.
         */
        @Override
        public boolean isAdLoaded() {
            return Chartboost.hasInterstitial(mPlacementId);
        }

        @Override
        public void show() {
            try {
                // The cache is checked again on the UI thread; if nothing is cached, nothing is
                // shown and no callback follows. The slot is set before showInterstitial so the
                // open, click and close events reach this ad.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Chartboost.hasInterstitial(getPlacementID())) {
                            ChartBoostStatic.chartInterstitial = ChartBoostStaticInterstitialAd.this;
                            Chartboost.showInterstitial(getPlacementID());
                        }

                    }
                });

            } catch (Exception e) {
            }
        }

        @Override
        public void setContentAd(ChartBoostStaticInterstitialAd ad) {
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public BaseStaticInterstitialAd<ChartBoostStaticInterstitialAd> onStarkAdSucceed(
                ChartBoostStaticInterstitialAd chartBoostStaticInterstitialAd) {
            return this;
        }
    }

    private ChartBoostStaticInterstitialAd chartBoostStaticInterstitialAd;

    /**
     * Each call replaces the previous ad object, so destroy reaches only the latest one.
     */
    @Override
    public void loadAd(Context context, InterstitialRequestParameter requestParameter,
            CustomEventInterstitialListener customEventListener) {
        chartBoostStaticInterstitialAd = new ChartBoostStaticInterstitialAd(context, requestParameter,
                customEventListener);
        chartBoostStaticInterstitialAd.load();
    }

    @Override
    public void destroy() {
        if (chartBoostStaticInterstitialAd != null) {
            chartBoostStaticInterstitialAd.destroy();
        }
    }

    @Override
    public String getSourceTag() {
        return "cb";
    }

    /**
     * Both Chartboost adapters share the source tag "cb" and differ in this parse tag.
     */
    @Override
    public String getSourceParseTag() {
        return "cb1";
    }

    /**
     * Support means the Chartboost SDK class can be found by name; any Throwable, such as
     * ClassNotFoundException or NoClassDefFoundError, gives false.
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
