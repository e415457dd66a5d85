/*
 * Plugs YouAPPi interstitial video ads into Stark's custom-network interface. init posts SDK setup
 * to the main thread and first fills the access token from the app's manifest meta-data when none
 * is cached. loadAd creates a fresh inner wrapper for each request and starts its load. The
 * wrapper asks the SDK for an ad for its placement and forwards the SDK's load, click, show and
 * close callbacks to the base-class notifiers. The outer destroy reaches only the wrapper from the
 * latest loadAd.
 */
package org.galvalor.stark.youappi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youappi.sdk.YAErrorCode;
import com.youappi.sdk.YouAPPi;
import com.youappi.sdk.ads.YAInterstitialVideoAd;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

@SuppressLint("LongLogTag")
public class YouappiInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    private YouappiStaticInterstitialAd mYouappiInterstitialAd;
    private final static String TAG = "Stark.YouappiInterstitial";
    private static final boolean DEBUG = false;
    private final static String ACCESS_TOKEN = "youappi_api_access_token";
    /**
     * Bound to the main looper, so SDK initialisation runs on the UI thread whichever thread calls
     * init.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until getAccessToken fills it. After that it is reused, so the manifest is read only
     * while this is still empty.
     */
    private String accessToken;

    @Override
    public void init(final Context context) {
        super.init(context);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any Throwable from the token lookup or from YouAPPi.init is swallowed. If the
                // lookup throws, YouAPPi.init is skipped and init itself still returns normally.
                try {
                    if (TextUtils.isEmpty(accessToken)) {
                        getAccessToken();
                    }
                    YouAPPi.init(context, accessToken, StarkConsentSupport.isPersonalizedAdEnable());
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * Reads the meta-data from the Stark global context's package, not from the context given to
     * init. If the app has no meta-data, metaData is null and the call throws, which init catches.
     * If the key is absent, getString returns null and init goes ahead with a null token.
     */
    private synchronized void getAccessToken() throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = StarkGlobalParameter.getStarkContext()
                .getPackageManager().getApplicationInfo(
                        StarkGlobalParameter.getStarkContext().getPackageName(),
                        PackageManager.GET_META_DATA);
        accessToken = appInfo.metaData.getString(ACCESS_TOKEN);

    }

    @Override
    public void destroy() {
        // Only the wrapper created by the latest loadAd is held, so it is the only one destroyed
        // here.
        if (mYouappiInterstitialAd != null) {
            mYouappiInterstitialAd.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        // Support depends only on whether the SDK class can be loaded. A ClassNotFoundException or
        // a linkage error falls through to false.
        try {
            Class<?> aClass = Class.forName("com.youappi.sdk.ads.YAInterstitialVideoAd");
            if (aClass != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter adRequestExtras, CustomEventInterstitialListener customEventInterstitialListener) {
        // Each call replaces the held wrapper with a new one for this request.
        mYouappiInterstitialAd = new YouappiStaticInterstitialAd(context, adRequestExtras, customEventInterstitialListener);
        mYouappiInterstitialAd.load();
    }

    @Override
    public String getSourceParseTag() {
        return "ya1";
    }

    @Override
    public String getSourceTag() {
        return "ya";
    }

    /**
     * Wraps one SDK interstitial video ad for the base class. onStarkAdLoad fetches and loads it,
     * and show plays it once the SDK reports it available.
     */
    static class YouappiStaticInterstitialAd extends
            BaseStaticInterstitialAd<YAInterstitialVideoAd> {
        private YAInterstitialVideoAd interstitialVideoAd;

        YouappiStaticInterstitialAd(Context context, InterstitialRequestParameter interstitialRequestParameter, CustomEventInterstitialListener mCustomEventInterstitialListener) {
            super(context, interstitialRequestParameter, mCustomEventInterstitialListener);
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public void onStarkAdLoad() {
            interstitialVideoAd = YouAPPi.getInstance().interstitialVideoAd(getPlacementID());
            // The listener is attached before load() so that the load callbacks have somewhere to
            // go.
            interstitialVideoAd.setInterstitialVideoAdListener(new YAInterstitialVideoAd.InterstitialVideoAdListener() {
                @Override
                public void onVideoStart(String s) {

                }

                @Override
                public void onVideoEnd(String s) {

                }

                @Override
                public void onVideoSkipped(String s, int i) {

                }

                @Override
                public void onAdClick(String s) {
                    notifyAdClicked();

                }

                @Override
                public void onLoadSuccess(String s) {
                    succeed(interstitialVideoAd);
                }

                @Override
                public void onLoadFailure(String s, YAErrorCode yaErrorCode, Exception e) {
                    // Every load failure is reported as NETWORK_NO_FILL, whatever the SDK error
                    // code or exception.
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }

                @Override
                public void onAdStarted(String s) {

                }

                @Override
                public void onAdEnded(String s) {

                }

                @Override
                public void onAdLeftApplication(String s) {

                }

                @Override
                public void onCardShow(String s) {
                    // Card show and close map to displayed and dismissed. The video and ad start
                    // and end events above are ignored.
                    notifyAdDisplayed();

                }

                @Override
                public void onCardClose(String s) {
                    notifyAdDismissed();

                }

                @Override
                public void onShowFailure(String s, YAErrorCode yaErrorCode, Exception e) {

                }
            });
            interstitialVideoAd.load();
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            // Returns false for every error code.
            return false;
        }

        @Override
        public boolean isAdLoaded() {
            // The ad counts as loaded only when the ad object exists and the SDK reports it
            // available, so this is false before onStarkAdLoad runs.
            return interstitialVideoAd != null && interstitialVideoAd.isAvailable();
        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public void show() {
            // If no ad is available, show does nothing and reports nothing.
            if (interstitialVideoAd != null && interstitialVideoAd.isAvailable()) {
                interstitialVideoAd.show();
            }
        }

        @Override
        public BaseStaticInterstitialAd<YAInterstitialVideoAd> onStarkAdSucceed(YAInterstitialVideoAd data) {
            // Returns this wrapper unchanged, because the SDK ad is already held in
            // interstitialVideoAd.
            return this;
        }

        @Override
        public void setContentAd(YAInterstitialVideoAd data) {

        }
    }
}
