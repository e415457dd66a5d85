/*
 * Adapts Tapjoy placements to the rewarded-ad contract, using the same connect-then-request flow
 * as the interstitial adapter. loadAd caches the app key from metadata and creates a
 * TapjoyStaticRewardAd. That ad's load sets consent and the activity, connects the SDK and, on
 * success, requests content for the base class's placement id with a placement listener and a
 * video listener attached. The placement listener decides fill, video start and completion give
 * display and reward, and content dismiss gives dismissal. Showing is posted to the main thread,
 * which checks readiness there.
 */
package org.galvalor.stark.tapjoy.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public class TapjoyRewardAd extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {
    private final static String TAG = "Stark.TapjoyRewardAd";
    private static final boolean DEBUG = false;
    private static final String APP_KEY = "tapjoy_api_appkey";

    /**
     * Cached across requests. A null metadata result becomes the text "null" through
     * String.valueOf, which is not empty, so the metadata is not read again.
     */
    private String appkey;
    /**
     * Only the ad from the latest loadAd call, which is the one destroy reaches.
     */
    private TapjoyStaticRewardAd tapjoyStaticRewardAd;

    @Override
    public void destroy() {
        if (tapjoyStaticRewardAd != null) {
            tapjoyStaticRewardAd.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Class.forName returns a class or throws, so this is true exactly when the Tapjoy
            // class can be loaded.
            Class<?> tapjoyStaticNativeAdClazz = Class.forName("com.tapjoy.Tapjoy");
            if (tapjoyStaticNativeAdClazz != null) {
                return true;
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, RewardRequestParameter reward, CustomEventRewardListener customEventRewardListener) {
        // The app key is read once and cached; every request creates and loads a new reward ad.
        try {
            if (TextUtils.isEmpty(appkey)) {
                appkey = String.valueOf(AppUtils.getMetaDataString(context, APP_KEY));
            }
            tapjoyStaticRewardAd = new TapjoyStaticRewardAd(context, reward, customEventRewardListener, appkey);
            // Exceptions from building or loading the ad are caught and dropped below.
            tapjoyStaticRewardAd.load();
        } catch (Exception e) {

        }
    }

    @Override
    public String getSourceParseTag() {
        return "tjr";
    }

    @Override
    public String getSourceTag() {
        return "tj";
    }


    static class TapjoyStaticRewardAd extends BaseStaticRewardAd<TapjoyStaticRewardAd> {
        /**
         * Created in the connect success callback, with both listeners attached before content is
         * requested.
         */
        private TJPlacement directPlayPlacement;
        private Context mContext;
        private Handler uiHandler = new Handler(Looper.getMainLooper());
        private String appkey;

        public TapjoyStaticRewardAd(Context context, RewardRequestParameter requestParameter,
                                    CustomEventRewardListener contentAdListener, String appkey) {
            super(context, requestParameter, contentAdListener);
            this.mContext = context;
            this.appkey = appkey;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public void onStarkAdLoad() {
            // A missing context fails the load at once, before any SDK call.
            if (mContext == null) {
                fail(AdErrorCode.CONTEXT_ERROR);
                return;
            }
            // The below-consent-age flag is the inverse of the personalised-ad setting.
            Tapjoy.belowConsentAge(!StarkConsentSupport.isPersonalizedAdEnable());
            // The activity is handed to the SDK only when the lifecycle manager has one.
            if (StarkLifecycleManager.getInstance(mContext).getMainActivity() != null) {
                Tapjoy.setActivity(StarkLifecycleManager.getInstance(mContext).getMainActivity());
            }

            Hashtable<String, Object> connectFlags = new Hashtable<>();
            // Here the logging flag is the Boolean DEBUG constant, false, so the table holds
            // Object values, while the interstitial passes the string "false".
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", DEBUG);
            // Connect runs on every load. onConnectFailure reports nothing, while the interstitial
            // fails with AD_SOURCE_NOT_INIT.
            Tapjoy.connect(mContext, appkey, connectFlags, new TJConnectListener() {
                        @Override
                        public void onConnectSuccess() {
                            directPlayPlacement = Tapjoy.getPlacement(mPlacementId, new PlacementListener());
                            // The video listener is set before requesting, so start and completion
                            // of the video reach it.
                            directPlayPlacement.setVideoListener(new PlacementVideoListener());
                            directPlayPlacement.requestContent();
                        }

                        @Override
                        public void onConnectFailure() {
                        }
                    }
            );
        }

        @Override
        public Boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public boolean isAdLoaded() {
            // True only once the connect callback has created a placement and its content is
            // ready.
            return directPlayPlacement != null && directPlayPlacement.isContentReady();
        }

        @Override
        public void show() {
            // Readiness is checked when the posted task runs on the main thread, not at call time.
            // The try covers only the posting.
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

        /**
         * Nothing is released here, and the placement stays referenced.
         */
        @Override
        public void onStarkAdDestroy() {
        }

        @Override
        public BaseStaticRewardAd<TapjoyStaticRewardAd> onStarkAdSucceed(TapjoyStaticRewardAd tapjoyStaticNativeAd) {
            return this;
        }

        @Override
        public void setContentAd(TapjoyStaticRewardAd contentAd) {
        }

        /**
         * Display is reported when the video starts rather than on content show. Each completion
         * grants a default RewardTerm, and video errors produce no notification.
         */
        private class PlacementVideoListener implements TJPlacementVideoListener {

            @Override
            public void onVideoStart(TJPlacement placement) {
                notifyAdDisplayed();
            }

            @Override
            public void onVideoError(TJPlacement placement, String error) {
            }

            @Override
            public void onVideoComplete(TJPlacement placement) {
                RewardTerm rewardTerm = new RewardTerm();
                notifyRewarded(rewardTerm);
            }
        }

        /**
         * A request that succeeds or fails without available content fails as no fill. With
         * content available, success waits for onContentReady. onContentShow stays silent because
         * the video listener reports display.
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
                if (!placement.isContentAvailable()) {
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }
            }

            @Override
            public void onContentReady(TJPlacement placement) {
                succeed(TapjoyStaticRewardAd.this);
            }

            @Override
            public void onContentShow(TJPlacement placement) {
            }

            @Override
            public void onContentDismiss(TJPlacement placement) {
                // Dismissal of the placement's content is reported as the ad being dismissed,
                // whether or not the video completed.
                notifyAdDismissed();
            }

            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            }

            @Override
            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
            }
        }
    }
}
