/*
 * Loads and shows MoPub interstitials for the main activity, keeps MoPub's consent in line with
 * the Stark setting before each request, and relays load, show, click and close events to
 * GameAlexLogger and, posted onto the main thread, to the game's listeners. Loading waits for
 * MoPubSdkInit: this object registers as its observer, and loadAd only records the request until
 * StarkGameConfig.isInitAfterOneMinute is set, after which update calls loadAd again. startLoad
 * replaces any previous interstitial, and a closed ad starts the next load through reload.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Observable;
import java.util.Observer;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;
import org.galvalor.stark.game.base.BaseInterstitialMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.common.StarkGameConfig;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.TimeUtil;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class MopubInterstitial extends BaseInterstitialMediation implements Observer {

    public static final String TAG = "Stark.Game.MopubInterstitial";
    public static final boolean DEBUG = false;
    /**
     * Listener calls made from MoPub callbacks are posted here, so game code receives them on the
     * main thread.
     */
    private Handler mUIhandler = new Handler(Looper.getMainLooper());
    private GameInterstitialAdListener gameInterstitialAdListener;
    private AdLoadListener adLoadListener;
    private MoPubInterstitial moPubInterstitial;
    /**
     * Read from StarkAdCloudProp in initWithActivity and used both for SDK init and for each new
     * interstitial.
     */
    private String unitId;
    /**
     * Blocks loadAd while a request is in flight.
     */
    private boolean isLoading;
    /**
     * Set by every loadAd call and never cleared in this class, so each later observer notice
     * makes update call loadAd.
     */
    private boolean retryLoad;

    private long interAdLoadTime;
    private long interAdLoadedTime;
    private long interAdFailTime;


    @Override
    public void setAdListener(GameInterstitialAdListener gameInterstitialAdListener) {
        this.gameInterstitialAdListener = gameInterstitialAdListener;
    }

    @Override
    public void setAdLoaderListener(AdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    @Override
    public void init(Context context) {
        // Registers with the shared MoPubSdkInit so this object hears when loading may start.
        MoPubSdkInit.getInstance().addObservers(this);
    }

    @Override
    public void initWithActivity(Activity activity) {
        unitId = StarkAdCloudProp.getInstance().getMopubInterstitialAdUnitID();
        // If MoPub is already initialized, this may notify observers right away, inside this call.
        MoPubSdkInit.getInstance().init(activity, unitId);
    }


    @Override
    public void loadAd(Activity activity) {
        // Recorded before the guards, so a call made too early is repeated by update once the SDK
        // notice arrives.
        retryLoad = true;
        if (isLoading || !StarkGameConfig.isInitAfterOneMinute) {
            return;
        }
        startLoad(activity);
    }

    private void handleConsent() {
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        // The Stark setting wins whenever the two disagree: Stark enabled with MoPub not
        // collecting leads to grantConsent, the reverse to revokeConsent; when they agree nothing
        // is called.
        boolean isMopubConsent = personalInfoManager.canCollectPersonalInformation();
        boolean isStarkConsent = StarkConsentSupport.isPersonalizedAdEnable();

        if (isMopubConsent != isStarkConsent) {
            if (isStarkConsent) {
                personalInfoManager.grantConsent();
            } else {
                personalInfoManager.revokeConsent();
            }
        }
    }

    public void startLoad(final Activity activity) {
        // Reported synchronously, not through the main-thread handler.
        if (activity == null) {
            if (adLoadListener != null) {
                adLoadListener.onAdFail("Activity null");
            }
            return;
        }
        // A ready ad is kept instead of being replaced, and no listener call is made.
        if (isAdReady()) {
            return;
        }
        handleConsent();

        // Only one interstitial is kept; the old one is destroyed before a new one is bound to
        // this activity and unit id.
        if (moPubInterstitial != null) {
            moPubInterstitial.destroy();
        }
        moPubInterstitial = new MoPubInterstitial(activity, unitId);
        moPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                // Cleared before the listener is posted, so a listener that calls loadAd again is
                // not blocked.
                isLoading = false;
                mUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adLoadListener != null) {
                            adLoadListener.onAdLoadSuccess();
                        }
                    }
                });
                interAdLoadedTime = SystemClock.elapsedRealtime();

                // Fill time is measured from the stamp taken just before load(); the result code
                // is AdErrorCode.RESULT_0K.
                long take = TimeUtil.getTakeTime(interAdLoadTime, interAdLoadedTime);
                GameAlexLogger.logAdFill(
                        MediationSource.MOPUB,
                        AdType.INTERSTITIAL,
                        AdErrorCode.RESULT_0K.code,
                        take);
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, final MoPubErrorCode moPubErrorCode) {
                isLoading = false;
                mUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adLoadListener != null) {
                            adLoadListener.onAdFail(moPubErrorCode.toString());
                        }
                    }
                });
                if (moPubErrorCode != null) {
                    interAdFailTime = SystemClock.elapsedRealtime();

                    // On failure the fill log carries the MoPub error's text as its code, where
                    // success logs the ok code.
                    long take = TimeUtil.getTakeTime(interAdLoadTime, interAdFailTime);
                    GameAlexLogger.logAdFill(
                            MediationSource.MOPUB,
                            AdType.INTERSTITIAL,
                            moPubErrorCode.toString(),
                            take);
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                mUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gameInterstitialAdListener != null) {
                            gameInterstitialAdListener.onAdImpressed();
                        }
                    }
                });
                GameAlexLogger.logAdShow(MediationSource.MOPUB, AdType.INTERSTITIAL);
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                mUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gameInterstitialAdListener != null) {
                            gameInterstitialAdListener.onAdClicked();
                        }
                    }
                });
                GameAlexLogger.logAdClick(MediationSource.MOPUB, AdType.INTERSTITIAL);
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                mUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gameInterstitialAdListener != null) {
                            gameInterstitialAdListener.onAdClosed();
                        }
                    }
                });
                GameAlexLogger.logAdClose(MediationSource.MOPUB, AdType.INTERSTITIAL);
                // Starts the next load with the activity given to startLoad, unless that activity
                // is finishing; loadAd sets retryLoad again on the way.
                reload(activity);

            }
        });
        // Set before load() is called; both the loaded and failed callbacks clear it.
        isLoading = true;
        interAdLoadTime = SystemClock.elapsedRealtime();
        moPubInterstitial.load();
        GameAlexLogger.logAdLoad(MediationSource.MOPUB, AdType.INTERSTITIAL);
    }

    private void reload(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            loadAd(activity);
        }
    }

    @Override
    public boolean showAd() {
        if (moPubInterstitial != null && moPubInterstitial.isReady()) {
            moPubInterstitial.show();
            return true;
        }
        // Returns true only when a ready ad was shown; isAdReady tells whether one can be.
        return false;
    }

    @Override
    public boolean isAdReady() {
        // False until startLoad has created an interstitial; after that, MoPub's own readiness
        // answers.
        if (moPubInterstitial != null) {
            return moPubInterstitial.isReady();
        }
      return false;
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        // Registration must come before initWithActivity, since an already-initialized SDK
        // notifies observers inside that call and a later registration would miss it.
        super.onMainActivityCreate(activity);
       init(StarkContext.sContext);
       initWithActivity(activity);
    }

    @Override
    public void update(Observable o, Object arg) {
        // MoPubSdkInit passes the activity as the argument; a null one, possible when the SDK was
        // already up, is ignored.
        Activity activity = (Activity) arg;
        if(activity == null){
            return;
        }
        if (retryLoad) {
            loadAd(activity);
        }
    }
}
