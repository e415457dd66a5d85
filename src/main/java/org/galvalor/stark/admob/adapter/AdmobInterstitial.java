/*
 * Loads and shows an AdMob full-screen interstitial. init reads the app id from manifest meta-data
 * and initialises MobileAds when one is set. loadAd creates an AdmobStaticInterstitialAd, stores
 * it, and calls load(). Its onStarkAdLoad posts to the main thread, checks the shared
 * AdmobSourceHelper interval, builds the InterstitialAd, maps the SDK's listener events onto the
 * notify callbacks, and sends the request. show also posts to the main thread and displays the ad
 * only if it has loaded by then.
 */
package org.galvalor.stark.admob.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class AdmobInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    private static final String TAG = "Stark.AdmobInterstitial";
    public static final boolean DEBUG = false;
    /**
     * Holds only the most recent request, because each loadAd replaces it; destroy reaches that
     * one alone.
     */
    private AdmobStaticInterstitialAd mAdmobInterstitialAd;
    /**
     * Manifest meta-data key from which init reads the AdMob application id.
     */
    private static final String APP_ID = "com.google.android.gms.ads.APPLICATION_ID";

    @Override
    public void init(Context context) {
        super.init(context);
        try {
            // An empty or absent value skips SDK initialisation. Exceptions are caught, so a
            // lookup failure cannot stop init from returning.
            String appid = AppUtils.getMetaDataString(context, APP_ID);
            if (!TextUtils.isEmpty(appid)) {
                MobileAds.initialize(context, appid);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void destroy() {
        if (mAdmobInterstitialAd != null) {
            mAdmobInterstitialAd.destroy();
        }
    }

    /**
     * Only the InterstitialAd class is probed. When the SDK is missing, Class.forName throws and
     * the adapter reports itself unsupported.
     */
    @Override
    public boolean isSupport() {
        try {
            Class<?> adInterstitialClz = Class.forName("com.google.android.gms.ads.InterstitialAd");
            return (adInterstitialClz != null);
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter interstitialRequestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
        // Each request gets a new ad object, and the previous one is no longer referenced here.
        mAdmobInterstitialAd = new AdmobStaticInterstitialAd(context, interstitialRequestParameter, customEventInterstitialListener);
        mAdmobInterstitialAd.load();
    }

    @Override
    public String getSourceParseTag() {
        // Parse tag for the interstitial, distinct from the banner adapters that share the source
        // tag "ab".
        return "ab1";
    }

    @Override
    public String getSourceTag() {
        return "ab";
    }

    static class AdmobStaticInterstitialAd extends BaseStaticInterstitialAd<InterstitialAd> {

        private InterstitialAd mInterstitialAd;
        /**
         * Handler on the main looper, so SDK calls for creating, loading and showing the
         * interstitial all run on the UI thread whatever thread calls in.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());

        public AdmobStaticInterstitialAd(Context context, InterstitialRequestParameter requestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
            super(context, requestParameter, customEventInterstitialListener);
        }

        @Override
        public boolean isAdLoaded() {
            // False before the posted load has created the ad, and false until the SDK itself
            // reports it loaded.
            return mInterstitialAd != null && mInterstitialAd.isLoaded();
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public void show() {
            try {
                // The loaded check is repeated inside the runnable because state can change
                // between posting and running. If nothing is loaded then, show does nothing and
                // gives no callback.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }


        /**
         * Returns at once after posting. The outcome arrives later through succeed or fail, called
         * from the listener or from the interval check.
         */
        @Override
        public void onStarkAdLoad() {
            try {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!AdmobSourceHelper.isOverLoadIntervalLimit()){
                            fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                            return;
                        }

                        // mContext and mPlacementId come from the base class; the placement id
                        // serves as the ad unit id.
                        mInterstitialAd = new InterstitialAd(mContext);
                        mInterstitialAd.setAdUnitId(mPlacementId);
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLeftApplication() {
                                // A click is inferred when AdMob reports that the user left the
                                // app, and the opened and closed events map to displayed and
                                // dismissed.
                                notifyAdClicked();

                            }

                            @Override
                            public void onAdOpened() {
                                notifyAdDisplayed();
                            }

                            @Override
                            public void onAdLoaded() {
                                // Passes the SDK ad to succeed; onStarkAdSucceed then returns this
                                // wrapper itself as the loaded ad.
                                succeed(mInterstitialAd);
                            }

                            @Override
                            public void onAdClosed() {
                                notifyAdDismissed();
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                                // Same mapping as the banner adapters: for example
                                // ERROR_CODE_NETWORK_ERROR becomes CONNECTION_ERROR, and any
                                // unlisted code stays UNSPECIFIED.
                                AdErrorCode adErrorCode = AdErrorCode.UNSPECIFIED;
                                switch (i) {
                                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                        adErrorCode = AdErrorCode.INTERNAL_ERROR;
                                        break;
                                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                        adErrorCode = AdErrorCode.NETWORK_INVALID_REQUEST;
                                        break;
                                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                        adErrorCode = AdErrorCode.CONNECTION_ERROR;
                                        break;
                                    case AdRequest.ERROR_CODE_NO_FILL:
                                        adErrorCode = AdErrorCode.NETWORK_NO_FILL;
                                        break;
                                }
                                fail(adErrorCode);
                            }
                        });
                        AdRequest.Builder builder = new AdRequest.Builder();
                        // Without personalization consent, the "npa" extra set to "1" requests
                        // non-personalized ads.
                        if (!StarkConsentSupport.isPersonalizedAdEnable()) {
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                        }
                        mInterstitialAd.loadAd(builder.build());
                        // Records the request with AdmobSourceHelper, the helper whose interval
                        // check guards this load and the banner loads.
                        AdmobSourceHelper.setSourceLoadTime();
                    }
                });
            } catch (Exception e){
            }
        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public BaseStaticInterstitialAd<InterstitialAd> onStarkAdSucceed(InterstitialAd o) {
            return this;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public void setContentAd(InterstitialAd object) {

        }


        @Override
        public void destroy() {

        }
    }
}
