/*
 * Adapts the StartApp interstitial SDK to the Stark BaseCustomNetWork interface. init stores the
 * context and posts a message to a main-looper handler, which then reads that context to start
 * StartAppSDK with an app id from manifest meta-data. loadAd builds a StartAppIntersititialAd
 * wrapper and calls its load. The wrapper records consent, requests a StartAppAd and reports
 * either itself or NETWORK_NO_FILL. show later displays the ad on the main thread, and a display
 * listener forwards dismiss, display and click events.
 */
package org.galvalor.stark.startapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

@SuppressLint("LongLogTag")
public class StartAppInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {
    private static final String APP_ID = "startapp_api_appid";
    public static final int START_APP_INIT = 1;
    private static final String TAG = "Stark.StartAppInterstitial";
    private static final boolean DEBUG = false;

    private Context mContext;
    private StartAppIntersititialAd mStartAppInterstitialAd;

    /**
     * Runs on the main looper, so SDK init happens on the UI thread after init has returned,
     * whatever thread called init.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == START_APP_INIT) {
                initStartApp();
            }
        }
    };

    /**
     * Reads the app id as an integer meta-data value and turns it into a string for the SDK. Any
     * Throwable from the lookup or from init is caught and dropped without a log, and the SDK
     * stays uninitialised.
     */
    private void initStartApp() {
        try {
            String appid = AppUtils.getMetaDataInt(mContext, APP_ID).toString();
            StartAppSDK.init(mContext, appid, DEBUG);
        } catch (Throwable e) {
        }
    }

    @Override
    public void init(final Context context) {
        super.init(context);
        this.mContext = context;
        // mContext must be assigned before this message is sent, because initStartApp reads it
        // when the handler runs.
        mHandler.sendEmptyMessage(START_APP_INIT);
    }

    @Override
    public void destroy() {
        if (mStartAppInterstitialAd != null)
            mStartAppInterstitialAd.destroy();
    }

    @Override
    public boolean isSupport() {
        try {
            // Class.forName throws when the class is missing instead of returning null. So this
            // returns true when the StartApp class loads and false on any Throwable.
            if (Class.forName("com.startapp.android.publish.adsCommon.StartAppAd") != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter requestParam, final CustomEventInterstitialListener customEventInterstitialListener) {
        // Each call replaces the previous wrapper, so destroy acts only on the one from the latest
        // loadAd.
        mStartAppInterstitialAd = new StartAppIntersititialAd(context, requestParam, customEventInterstitialListener);
        mStartAppInterstitialAd.load();
    }

    @Override
    public String getSourceParseTag() {
        // The parse tag differs by format (sa1 here, san in the banner adapter, sa in the native
        // adapter), while getSourceTag returns sa in all three.
        return "sa1";
    }

    @Override
    public String getSourceTag() {
        return "sa";
    }

    static class StartAppIntersititialAd extends BaseStaticInterstitialAd<StartAppIntersititialAd> {
        private StartAppAd startAppAd;
        private Handler uiHandler = new Handler(Looper.getMainLooper());

        private Context context;

        public StartAppIntersititialAd(Context context, InterstitialRequestParameter requestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
            super(context, requestParameter, customEventInterstitialListener);
            this.context = context;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public void onStarkAdLoad() {
            // Consent is set before the ad object is created. It is stamped with the current time
            // and carries the flag from StarkConsentSupport.
            StartAppSDK.setUserConsent(context,
                    "pas",
                    System.currentTimeMillis(),
                    StarkConsentSupport.isPersonalizedAdEnable());
            startAppAd = new StartAppAd(context);
            // Every SDK failure is reported as NETWORK_NO_FILL, whatever the SDK's reason. Success
            // passes this wrapper itself to succeed.
            AdEventListener adEventListener = new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    succeed(StartAppIntersititialAd.this);
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }
            };

            startAppAd.loadAd(adEventListener);
        }

        @Override
        public boolean isAdLoaded() {
            // Stays false until onStarkAdLoad has created the ad and the SDK reports it ready.
            return startAppAd != null && startAppAd.isReady();
        }

        @Override
        public void show() {
            try {
                // The display is posted to the main looper, and readiness is checked again inside
                // the runnable. If the ad is not ready by then, nothing is shown and no listener
                // event fires.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (startAppAd != null && startAppAd.isReady()) {
                            startAppAd.showAd(new DisplayListener());
                        }
                    }
                });

            } catch (Exception e) {
            }


        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public void setContentAd(StartAppIntersititialAd startAppIntersititialAd) {

        }

        /**
         * Returns this wrapper, the same object onReceiveAd passed to succeed, so setContentAd has
         * nothing to copy.
         */
        @Override
        public BaseStaticInterstitialAd<StartAppIntersititialAd> onStarkAdSucceed(StartAppIntersititialAd ad) {
            return this;
        }

        /**
         * Maps SDK display callbacks onto the base notifications. adNotDisplayed sends nothing, so
         * a failed display produces no event.
         */
        private class DisplayListener implements AdDisplayListener {
            @Override
            public void adHidden(Ad ad) {
                notifyAdDismissed();
            }

            @Override
            public void adDisplayed(Ad ad) {
                notifyAdDisplayed();
            }

            @Override
            public void adClicked(Ad ad) {
                notifyAdClicked();

            }

            @Override
            public void adNotDisplayed(Ad ad) {

            }
        }


    }
}
