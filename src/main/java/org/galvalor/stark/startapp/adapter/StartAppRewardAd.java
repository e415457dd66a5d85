/*
 * Adapts the StartApp SDK's rewarded video to the reward custom-network contract. Initialisation
 * is queued to a main-looper handler, which reads the app id from metadata. Each loadAd builds a
 * fresh StartAppStaticRewardAd, and its load ends in onStarkAdLoad. There the inner ad sets user
 * consent, registers a video listener that grants the reward on completion, and reports fill or no
 * fill from the SDK's load callbacks. Showing goes through the SDK only once it reports ready, and
 * a private listener forwards display, click and dismiss events.
 */
package org.galvalor.stark.startapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class StartAppRewardAd extends BaseCustomNetWork<RewardRequestParameter, CustomEventRewardListener> {
    private final static String TAG = "Stark.StartAppReward";
    private static final boolean DEBUG = false;

    /**
     * Holds only the ad from the latest loadAd call, and destroy acts on this one alone.
     */
    private StartAppStaticRewardAd startappStaticRewardAd;
    /**
     * Assigned in init before the message is queued, so initStartApp reads the context passed to
     * that init call.
     */
    private Context mContext;
    private Handler mHandler;
    public static final int START_APP_INIT = 1;

    private static final String APP_ID = "startapp_api_appid";

    public StartAppRewardAd() {
        // SDK initialisation runs on the main thread
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case START_APP_INIT:
                        initStartApp();
                        break;
                }
            }
        };
    }

    /**
     * The app id is read as integer metadata and turned into text for the SDK. Any Throwable from
     * reading it or from StartAppSDK.init is swallowed, so a failed initialisation leaves no trace
     * and loads are still attempted.
     */
    private void initStartApp() {
        try {
            String appid = AppUtils.getMetaDataInt(mContext, APP_ID).toString();
            StartAppSDK.init(mContext, appid, false);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mContext = context;
        // Only posts the message, so StartAppSDK.init runs later on the main thread and may not
        // have run yet when this method returns.
        mHandler.sendEmptyMessage(START_APP_INIT);
    }

    @Override
    public void destroy() {
        if (startappStaticRewardAd != null) {
            startappStaticRewardAd.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        // Class.forName either returns a class or throws, so this reports true exactly when the
        // StartApp ad class is on the classpath, and the null check never fails.
        try {
            Class<?> startAppAdClass = Class.forName("com.startapp.android.publish.adsCommon.StartAppAd");
            if (startAppAdClass != null) {
                return true;
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, RewardRequestParameter requestParameter, CustomEventRewardListener customEventRewardListener) {
        // Each call replaces the held ad, so an earlier request is no longer reachable from
        // destroy.
        startappStaticRewardAd = new StartAppStaticRewardAd(context, requestParameter, customEventRewardListener);
        startappStaticRewardAd.load();
    }

    @Override
    public String getSourceParseTag() {
        return "sar";
    }

    @Override
    public String getSourceTag() {
        return "sa";
    }


    static class StartAppStaticRewardAd extends BaseStaticRewardAd<StartAppAd> {
        private StartAppAd startAppAd;
        private Context context;

        public StartAppStaticRewardAd(Context context, RewardRequestParameter requestParameter,
                                      CustomEventRewardListener contentAdListener) {
            super(context, requestParameter, contentAdListener);
            this.context = context;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public void onStarkAdLoad() {
            // Consent is set again on every load, stamped with the current time and taken from the
            // host's personalised-ad setting.
            StartAppSDK.setUserConsent(context, "pas", System.currentTimeMillis(), StarkConsentSupport.isPersonalizedAdEnable());
            startAppAd = new StartAppAd(context);
            // The listener is attached before loading, so each finished video produces a reward
            // with a default RewardTerm.
            startAppAd.setVideoListener(new VideoListener() {
                @Override
                public void onVideoCompleted() {
                    notifyRewarded(new RewardTerm());
                }
            });
            // Success passes the StartAppAd to succeed. Every failure to receive an ad is reported
            // as no fill, whatever its cause.
            startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    succeed(startAppAd);
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }
            });
        }

        @Override
        public Boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public void onStarkAdDestroy() {
            // Only drops the reference. Afterwards isAdLoaded returns false and show does nothing.
            if (startAppAd != null) {
                startAppAd = null;
            }
        }

        @Override
        public boolean isAdLoaded() {
            return startAppAd != null ? startAppAd.isReady() : false;
        }

        @Override
        public void show() {
            // Nothing is shown, and no callback fires, when the ad is missing or not ready.
            // Exceptions thrown by showAd are swallowed.
            if (startAppAd != null) {
                if (startAppAd.isReady()) {
                    try {
                        startAppAd.showAd(new DisplayListener());
                    } catch (Exception ignore) {

                    }
                }
            }
        }


        /**
         * The loaded StartAppAd stays in the startAppAd field, so the value passed here and to
         * setContentAd is not needed.
         */
        @Override
        public BaseStaticRewardAd<StartAppAd> onStarkAdSucceed(StartAppAd startAppAd) {
            return this;
        }

        @Override
        public void setContentAd(StartAppAd contentAd) {
        }

        /**
         * Maps SDK display events onto the base notifications. adNotDisplayed produces no
         * notification.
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
