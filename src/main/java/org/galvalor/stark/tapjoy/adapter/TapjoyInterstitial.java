/*
 * Adapts Tapjoy placements to the interstitial custom-network contract. loadAd caches the app key
 * read from metadata and hands it to a new TapjoyInterstitialAd. That ad's load connects the
 * Tapjoy SDK and then requests content for the placement id held by the base class. Placement
 * callbacks decide the outcome: a request with no available content fails as no fill, ready
 * content succeeds, and show and dismiss events are forwarded. Showing is posted to the main
 * thread and happens only if the placement still reports ready content when the task runs.
 */
package org.galvalor.stark.tapjoy.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public class TapjoyInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    public static final String TAG = "Stark.TapjoyInter";
    public static final boolean DEBUG = false;

    /**
     * The ad from the latest loadAd call; destroy reaches only this one.
     */
    private TapjoyInterstitialAd tapjoyInterstitialAd;
    /**
     * Cached across requests. String.valueOf turns a null metadata result into the text "null",
     * which is not empty, so that text is cached too and the metadata is not read again.
     */
    private String appkey;
    private static final String APP_KEY = "tapjoy_api_appkey";

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void destroy() {
        if (tapjoyInterstitialAd != null) {
            tapjoyInterstitialAd.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        // Class.forName either returns a class or throws, so this is true exactly when the Tapjoy
        // class is on the classpath.
        try {
            Class<?> tapjoyInterstitialClazz = Class.forName("com.tapjoy.Tapjoy");
            if (tapjoyInterstitialClazz != null) {
                return true;
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter interstitial, CustomEventInterstitialListener customEventInterstitialListener) {
        // The app key is read only while none is cached; a placement is built and loaded on every call.
        try {
            if (TextUtils.isEmpty(appkey)) {
                appkey = String.valueOf(AppUtils.getMetaDataString(context, APP_KEY));
            }
            tapjoyInterstitialAd = new TapjoyInterstitialAd(context, interstitial, customEventInterstitialListener, appkey);
            // Exceptions from building or loading the ad are caught and dropped below, so they do
            // not reach the caller.
            tapjoyInterstitialAd.load();
        } catch (Exception e) {

        }
    }

    @Override
    public String getSourceParseTag() {
        return "tj1";
    }

    @Override
    public String getSourceTag() {
        return "tj";
    }

    static class TapjoyInterstitialAd extends BaseStaticInterstitialAd<TapjoyInterstitialAd> {

        /**
         * Null until the connect callback succeeds and a placement is created for mPlacementId.
         */
        private TJPlacement directPlayPlacement;
        private Context mContext;
        /**
         * Bound to the main looper so show can run the placement's showContent on the main thread.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());
        private String appkey;

        public TapjoyInterstitialAd(Context context, InterstitialRequestParameter requestParameter, CustomEventInterstitialListener contentAdListener, String appkey) {
            super(context, requestParameter, contentAdListener);
            this.mContext = context;
            this.appkey = appkey;
        }

        /**
         * A successful request with no available content fails as no fill. When content is
         * available, success is reported later from onContentReady, not here. Request failures,
         * purchase requests and reward requests produce no notification.
         */
        private class PlacementListener implements TJPlacementListener {

            @Override
            public void onRequestSuccess(TJPlacement placement) {
                if (!placement.isContentAvailable()) {
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }
            }

            @Override
            public void onRequestFailure(TJPlacement placement, TJError error) {
            }

            @Override
            public void onContentReady(TJPlacement placement) {
                succeed(TapjoyInterstitialAd.this);
            }

            @Override
            public void onContentShow(TJPlacement placement) {
                notifyAdDisplayed();
            }

            @Override
            public void onContentDismiss(TJPlacement placement) {
                notifyAdDismissed();
            }

            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            }

            @Override
            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
            }
        }

        @Override
        public boolean isAdLoaded() {
            // True only once a placement exists and its content is ready, so it stays false during
            // connect and request.
            return directPlayPlacement != null && directPlayPlacement.isContentReady();
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public void show() {
            // The readiness check runs inside the posted task, so it reflects the placement's
            // state when the main thread runs it. The try covers only the posting.
            try {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (directPlayPlacement.isContentReady()) {
                            directPlayPlacement.showContent();
                        }
                    }
                });
            } catch (Exception e) {

            }

        }

        @Override
        public void onStarkAdLoad() {
            // Without a context nothing can connect, so the load fails at once with a context
            // error.
            if (mContext == null) {
                fail(AdErrorCode.CONTEXT_ERROR);
                return;
            }
            // Users are marked below consent age whenever personalised ads are disabled.
            Tapjoy.belowConsentAge(!StarkConsentSupport.isPersonalizedAdEnable());
            Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            // An activity is passed to the SDK only when the lifecycle manager currently has a
            // main activity.
            if (activity != null) {
                Tapjoy.setActivity(activity);
            }
            Hashtable<String, String> connectFlags = new Hashtable<>();
            // Logging is switched off, with the flag given as the string "false".
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");
            // Connect runs on every load. On success a placement is built with a new listener and
            // asked for content. On failure the load fails as the source not being initialised.
            Tapjoy.connect(mContext, appkey, connectFlags, new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    directPlayPlacement = Tapjoy.getPlacement(mPlacementId, new PlacementListener());
                    directPlayPlacement.requestContent();
                }

                @Override
                public void onConnectFailure() {
                    fail(AdErrorCode.AD_SOURCE_NOT_INIT);
                }
            });
        }

        @Override
        public void onStarkAdDestroy() {
        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public BaseStaticInterstitialAd<TapjoyInterstitialAd> onStarkAdSucceed(TapjoyInterstitialAd yourNativeAd) {
            return this;
        }

        /**
         * No-op, because the placement is kept in directPlayPlacement.
         */
        @Override
        public void setContentAd(TapjoyInterstitialAd contentAd) {
        }
    }
}
