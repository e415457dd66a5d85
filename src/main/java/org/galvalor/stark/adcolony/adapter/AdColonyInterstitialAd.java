/*
 * Adapts AdColony interstitials to the stark ad framework. The outer network class creates one
 * AdColonyStaticInterstitialAd on the first loadAd, reuses it for later loads and forwards destroy
 * to it. In onStarkAdLoad the inner ad reads the app id from manifest metadata, needs the main
 * activity from StarkLifecycleManager, passes consent flags to AdColony and requests the placement
 * with adcolonylistener. A filled request stores the interstitial and marks it loaded. show runs
 * on the main thread and publishes the ad through AdcolonyStatic, so that the click, open and
 * close callbacks reach the ad being shown.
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
import com.adcolony.sdk.c_2;
import com.adcolony.sdk.n;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public class AdColonyInterstitialAd extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {
    public final static String TAG = "AdColonyInterstitialAd";
    public static final boolean DEBUG = false;
    private AdColonyStaticInterstitialAd adColonyStaticInterstitialAd;

    @Override
    public String getSourceTag() {
        return "";
    }

    @Override
    public String getSourceParseTag() {
        return "";
    }

    /**
     * Support depends only on whether the AdColony class loads; any Throwable, including a linkage
     * error, yields false.
     */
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
    public void loadAd(Context context, InterstitialRequestParameter requestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
        // Later calls reuse the first instance, so the context, request parameter and listener
        // passed to later calls are ignored.
        if (adColonyStaticInterstitialAd == null){
            adColonyStaticInterstitialAd = new AdColonyStaticInterstitialAd(context, requestParameter, customEventInterstitialListener);
        }
        adColonyStaticInterstitialAd.load();
    }


    @Override
    public void destroy() {
        if (adColonyStaticInterstitialAd != null){
            adColonyStaticInterstitialAd.destroy();
        }
    }


    static class AdColonyStaticInterstitialAd extends BaseStaticInterstitialAd<AdColonyInterstitial> {

        private AdColonyInterstitial mInterstitialAd;
        private boolean isAdLoaded;
        private String appid;
        private Context mContext;
        private Handler uiHandler = new Handler(Looper.getMainLooper());
        private static final String APP_ID = "reward.sdk.adcolony.appid";
        public static final boolean DEBUG = false;
        public static final String TAG = "AdColonyStaticInterstitialAd";


        public AdColonyStaticInterstitialAd(Context context, InterstitialRequestParameter requestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
            super(context, requestParameter, customEventInterstitialListener);
            mContext = context;
        }

        @Override
        public boolean isExpired() {
            // Once a fill has arrived, the answer comes from the held interstitial; before that,
            // the base class decides.
            if (mInterstitialAd != null) {
                return mInterstitialAd.d();
            }
            return super.isExpired();
        }

        @Override
        public boolean isAdLoaded() {
            return isAdLoaded;
        }

        @Override
        public void onStarkAdLoad() {
            // Reset at the start of every load, so an earlier fill is not reported as loaded until
            // onRequestFilled runs again.
            isAdLoaded = false;

            // The app id is looked up once and then cached; a failed lookup is swallowed, leaves
            // appid empty and is retried on the next load.
            if (TextUtils.isEmpty(appid)) {
                try {
                    appid = AppUtils.getMetaDataString(mContext, APP_ID);
                } catch (Exception e) {
                    // Ignore
                }
            }
            Activity actContext = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            // Without a main activity the load fails with CONTEXT_ERROR before AdColony is called.
            if (actContext == null) {
                fail(AdErrorCode.CONTEXT_ERROR);
                return;
            }
            final String personalAd;
            final boolean consentable;
            // Personalized ads give "1" and true, otherwise "0" and false; both values go into the
            // options object passed to AdColony.
            if (StarkConsentSupport.isPersonalizedAdEnable()) {
                personalAd = "1";
                consentable = true;
            } else {
                // NO Track
                personalAd = "0";
                consentable = false;
            }
            AdColony.a(actContext, new c_2().a(personalAd).a(consentable), appid, getPlacementID());
            // adcolonylistener receives the fill or no-fill result for this placement.
            AdColony.a(getPlacementID(), adcolonylistener);
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public BaseStaticInterstitialAd<AdColonyInterstitial> onStarkAdSucceed(AdColonyInterstitial interstitialAd) {
            return this;
        }

        @Override
        public void setContentAd(AdColonyInterstitial contentAd) {

        }

        @Override
        public void show() {
            try {
                // Posted to the main looper, so show may be called from any thread; the loaded
                // check runs when the post executes, and nothing happens if the ad is not loaded
                // then.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mInterstitialAd != null && isAdLoaded) {
                            // Set before playback so that the listener callbacks below reach this
                            // instance.
                            AdcolonyStatic.adcolonyInterstitial = AdColonyStaticInterstitialAd.this;
                            mInterstitialAd.a();
                        }
                    }
                });
            } catch (Exception e) {
                // Ignore
            }
        }

        @Override
        public void destroy() {
            if (mInterstitialAd != null) {
                mInterstitialAd.e();
            }
        }

        AdColonyInterstitialListener adcolonylistener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                // A null fill is ignored, so the ad stays unloaded and neither succeed nor fail is
                // called.
                if (adColonyInterstitial != null) {
                    mInterstitialAd = adColonyInterstitial;
                    isAdLoaded = true;
                    succeed(mInterstitialAd);
                }
            }

            @Override
            public void onClicked(AdColonyInterstitial interstitial) {
                super.onClicked(interstitial);
                // Click, open and close events go to whichever ad was last published through
                // AdcolonyStatic, which need not be the ad that made this request.
                if(AdcolonyStatic.adcolonyInterstitial != null) {
                    AdcolonyStatic.adcolonyInterstitial.notifyAdClicked();
                }
            }

            @Override
            public void onOpened(AdColonyInterstitial interstitial) {
                super.onOpened(interstitial);
                if(AdcolonyStatic.adcolonyInterstitial != null) {
                    AdcolonyStatic.adcolonyInterstitial.notifyAdDisplayed();
                }
            }

            @Override
            public void onClosed(AdColonyInterstitial interstitial) {
                super.onClosed(interstitial);
                if(AdcolonyStatic.adcolonyInterstitial != null) {
                    AdcolonyStatic.adcolonyInterstitial.notifyAdDismissed();
                }
            }

            @Override
            public void onRequestNotFilled(n error) {
                super.onRequestNotFilled(error);
                // A no-fill result reports NETWORK_NO_FILL, and isAdLoaded keeps the false set at
                // the start of the load.
                fail(AdErrorCode.NETWORK_NO_FILL);
            }
        };
    }
}
