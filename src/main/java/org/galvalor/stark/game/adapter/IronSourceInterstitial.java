/*
 * Connects IronSource interstitials to the game's mediation base class. initWithActivity
 * initializes the SDK with an app key from AppkeyUtils.getMetaData and registers
 * mInterstitialListener. loadAd requests an interstitial only when none is ready and stamps the
 * start time. The listener turns SDK callbacks into fill, show, click and close log events. It
 * forwards each event on the main thread to the AdLoadListener and GameInterstitialAdListener that
 * the game set. After a close or a failed show it calls loadAd again, so a new interstitial is
 * requested whenever none is ready.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.lang.reflect.Field;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;
import org.galvalor.stark.game.base.BaseInterstitialMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.AppkeyUtils;
import org.galvalor.stark.game.utils.TimeUtil;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class IronSourceInterstitial extends BaseInterstitialMediation {

    private static final String TAG = "Stark.Game.IronSourceInterstitial";
    private final static boolean DEBUG = false;
    /**
     * Bound to the main looper, so every game listener call and every show request runs on the UI
     * thread.
     */
    private Handler mUIhandler;
    private AdLoadListener mAdLoadListener;
    private GameInterstitialAdListener mInterstitialEventListener;
    private static final String APP_KEY = "com.ironsource.sdk.appKey";
    /**
     * These elapsedRealtime stamps measure fill latency, from the last load request to the ready
     * or failed callback.
     */
    private long interAdLoadTime;
    private long interAdLoadedTime;
    private long interAdFailTime;

    public IronSourceInterstitial() {
        mUIhandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void initWithActivity(final Activity activity) {
        // With no activity or an empty key, the SDK is not initialized and no listener is
        // registered, so the game never hears any load or show events.
        if (activity == null) {
            return;
        }
        Context ctx = activity.getApplicationContext();
        String key = AppkeyUtils.getMetaData(ctx, APP_KEY);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Both the rewarded and interstitial units are initialized; the rewarded adapter makes the
        // same init call.
        IronSource.init(activity, key, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
        // Consent is taken from StarkConsentSupport at each init, so later changes apply only on
        // the next init.
        IronSource.setConsent(StarkConsentSupport.isPersonalizedAdEnable());
        IronSource.setInterstitialListener(mInterstitialListener);
    }

    @Override
    public void loadAd(Activity activity) {
        // While an ad is ready, no new request is made and the start stamp stays unchanged.
        if (!isAdReady()) {
            GameAlexLogger.logAdLoad(MediationSource.IRONSOURCE, AdType.INTERSTITIAL);
            // Interstitial load
            IronSource.loadInterstitial();
            interAdLoadTime = SystemClock.elapsedRealtime();
        }

    }

    /**
     * Makes the mInterstitialManager field of IronSourceObject accessible via reflection.
     */
    private void hookDialog() {
        try {
            Class<?> ironsourceObject = Class.forName("com.ironsource.mediationsdk.IronSourceObject");
            Field mInstanceField = ironsourceObject.getDeclaredField("mInterstitialManager");
            mInstanceField.setAccessible(true);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean showAd() {

       hookDialog();

        // The show is posted to the main thread and true is returned at once, whatever the
        // readiness; the result arrives later through the listener.
        mUIhandler.post(new Runnable() {
            @Override
            public void run() {
                // Interstitial show
                IronSource.showInterstitial();
            }
        });
        return true;
    }

    @Override
    public boolean isAdReady() {
        // Interstitial is ready
        return  IronSource.isInterstitialReady();
    }

    @Override
    public void setAdLoaderListener(AdLoadListener loadListener) {
        mAdLoadListener = loadListener;
    }

    @Override
    public void setAdListener(GameInterstitialAdListener interstitialEventListener) {
        mInterstitialEventListener = interstitialEventListener;
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        // Runs super first, then the empty init, then the SDK init with this activity.
        super.onMainActivityCreate(activity);
        init(StarkContext.sContext);
        initWithActivity(activity);
    }

    InterstitialListener mInterstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            interAdLoadedTime = SystemClock.elapsedRealtime();
            // Latency runs from the stamp set by the last loadAd; TimeUtil.getTakeTime computes it
            // from the two stamps.
            long timelength = TimeUtil.getTakeTime(interAdLoadTime, interAdLoadedTime);
            GameAlexLogger.logAdFill(MediationSource.IRONSOURCE, AdType.INTERSTITIAL, AdErrorCode.RESULT_0K.code, timelength);

            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdLoadListener != null) {
                        mAdLoadListener.onAdLoadSuccess();
                    }

                }
            });
        }

        @Override
        public void onInterstitialAdLoadFailed(final IronSourceError ironSourceError) {

            // A failure is logged only when the SDK supplies a message, but the load listener is
            // told in either case, possibly with a null message.
            if (ironSourceError.getErrorMessage() != null)
            {
                interAdFailTime = SystemClock.elapsedRealtime();
                long timelength = TimeUtil.getTakeTime(interAdLoadTime, interAdFailTime);
                GameAlexLogger.logAdFill(MediationSource.IRONSOURCE, AdType.INTERSTITIAL, ironSourceError.getErrorMessage(), timelength);
            }


            // The error is captured as final so the posted runnable can read its message later on
            // the main thread.
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdLoadListener != null) {
                        mAdLoadListener.onAdFail(ironSourceError.getErrorMessage());
                    }

                }
            });
        }

        @Override
        public void onInterstitialAdOpened() {
            // The impression is logged when the ad opens, not when the show call is made.
            GameAlexLogger.logAdShow(MediationSource.IRONSOURCE, AdType.INTERSTITIAL);

            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialEventListener != null) {
                        mInterstitialEventListener.onAdImpressed();
                    }

                }
            });
        }

        @Override
        public void onInterstitialAdClosed() {
            GameAlexLogger.logAdClose(MediationSource.IRONSOURCE, AdType.INTERSTITIAL);
            closeAndReload();
        }

        /** Tells the game the interstitial closed, and loads the next one. */
        private void closeAndReload() {
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialEventListener != null) {
                        mInterstitialEventListener.onAdClosed();
                    }
                }
            });
            // loadAd ignores its activity argument, so null is fine here. No new request is made
            // if another interstitial is already ready.
            loadAd(null);
        }

        @Override
        public void onInterstitialAdShowSucceeded() {

        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            // A failed show ends like a close, without the close event.
            closeAndReload();
        }

        @Override
        public void onInterstitialAdClicked() {
            // The click is logged immediately, while the game hears about it later through the
            // main-thread post.
            GameAlexLogger.logAdClick(MediationSource.IRONSOURCE, AdType.INTERSTITIAL);
            mUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mInterstitialEventListener != null) {
                        mInterstitialEventListener.onAdClicked();
                    }
                }
            });

        }
    };
}
