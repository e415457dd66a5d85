/*
 * Adapts Unity Ads interstitials to the Stark interstitial pipeline. initActivity starts the SDK
 * once, using a game id from manifest metadata and the current consent flag. loadAd builds a
 * UnityStaticInterstitialAd that registers a listener on the shared UnityAdListener. That ad then
 * succeeds at once if the placement is ready, fails with no-fill if the SDK is up but not ready,
 * or starts the SDK and waits for its ready event. show posts to the main thread and stores the ad
 * in UnityStatic, so start, click and finish events reach it.
 */
package org.galvalor.stark.unity.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

/**
 * Interstitial ad network adapter backed by Unity Ads.
 */
public class UnityInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    public static final String TAG = "Stark.UnityInterstitial";

    public static final boolean DEBUG = false;

    /**
     * Shared by every instance and by loadAd. If every read of the metadata throws, it stays null
     * and each load fails with NETWORK_INVALID_PARAMETER.
     */
    private static String gameId;

    private static final String GAME_ID = "reward.sdk.unity.gameid";

    private UnityStaticInterstitialAd unityStaticInterstitialAd;


    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void initActivity(Activity activity) {
        super.initActivity(activity);
        // Skipped once the SDK is running, whichever adapter started it, so this path reads the
        // game id only while the SDK is not yet up.
        if (!UnityAds.isInitialized()) {
            try {
                // The metadata is read as an int and turned into text, so a value of 1234567
                // becomes the id "1234567".
                gameId = String.valueOf(AppUtils.getMetaDataInt(activity, GAME_ID));

                if (activity != null) {
                    MetaData gdprMetaData = new MetaData(activity.getApplication());
                    // Consent is committed before initialize so that the SDK starts with the
                    // user's current choice.
                    gdprMetaData.set("gdpr.consent", StarkConsentSupport.isPersonalizedAdEnable());
                    gdprMetaData.commit();

                    // Registers the shared UnityAdListener, through which all later SDK events
                    // reach the per-load listeners.
                    UnityAds.initialize(activity, gameId, UnityAdListener.getInstance());
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void destroy() {
        if (null != unityStaticInterstitialAd) {
            unityStaticInterstitialAd.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        // Catching Throwable also covers the linkage errors thrown when the Unity SDK classes are
        // absent from the app.
        try {
            if (Class.forName("com.unity3d.ads.UnityAds") != null) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
    }


    @Override
    public void loadAd(Context context, final InterstitialRequestParameter requestParameter, final CustomEventInterstitialListener interstitialListener) {
        // Covers loads that run before initActivity, or after its metadata read failed.
        if (TextUtils.isEmpty(gameId)) {
            try {
                gameId = String.valueOf(AppUtils.getMetaDataInt(context, GAME_ID));
            } catch (Exception e) {
            }
        }
        // Each call replaces the held ad, so destroy only reaches the most recent load.
        unityStaticInterstitialAd = new UnityStaticInterstitialAd(context, requestParameter, interstitialListener, gameId);
        unityStaticInterstitialAd.load();
    }


    @Override
    public String getSourceParseTag() {
        // The parse tag tells interstitial results apart from rewarded ones (unr), while both
        // adapters share the source tag un.
        return "un1";
    }


    @Override
    public String getSourceTag() {
        return "un";
    }

    static class UnityStaticInterstitialAd extends BaseStaticInterstitialAd<UnityStaticInterstitialAd> {

        private String gameId;

        /**
         * Bound to the main looper so that show always calls the SDK on the UI thread, whatever
         * thread asked.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());

        @Override
        public boolean isAdLoaded() {
            return UnityAds.isReady(mPlacementId);
        }
        
        @Override
        public void setContentAd(UnityStaticInterstitialAd contentAd) {

        }

        @Override
        public BaseStaticInterstitialAd<UnityStaticInterstitialAd> onStarkAdSucceed(UnityStaticInterstitialAd ad) {
            return this;
        }

        public UnityStaticInterstitialAd(Context context, InterstitialRequestParameter interstitialRequestParameter, CustomEventInterstitialListener requestListener, String adGameId) {
            super(context, interstitialRequestParameter, requestListener);
            gameId = adGameId;
        }

        /**
         * Set just before a load starts and cleared on the first success or on a no-fill. A load therefore
         * succeeds at most once, even if Unity reports the placement ready again.
         */
        private boolean isUnityInterstitialLoaded;

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public void onStarkAdLoad() {
            // Both initialize and show need an activity, so a missing main activity fails the load
            // with CONTEXT_ERROR.
            Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            if (activity == null) {
                fail(AdErrorCode.CONTEXT_ERROR);
                return;
            }
            // A null or empty game id fails here, before any listener is registered.
            if (TextUtils.isEmpty(gameId)) {
                fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
                return;
            }
            // Replaces the listener of any earlier interstitial load, and that ad gets no more
            // events from this point on.
            UnityAdListener.getInstance().setInterAdListener(new UnityInterAdListener() {
                @Override
                public void onAdFail(UnityAds.UnityAdsError unityAdsError, String message) {
                    // Maps each Unity error to the Stark code of the same meaning. Unlisted values
                    // become UNSPECIFIED. Any error fails this load, whatever placement it came from.
                    AdErrorCode errorCode;
                    switch (unityAdsError) {
                        case NOT_INITIALIZED:
                            errorCode = AdErrorCode.AD_SOURCE_NOT_INIT;
                            break;
                        case INITIALIZE_FAILED:
                            errorCode = AdErrorCode.AD_SOURCE_NOT_INIT;
                            break;
                        case INVALID_ARGUMENT:
                            errorCode = AdErrorCode.INVALID_ARGUMENT;
                            break;
                        case VIDEO_PLAYER_ERROR:
                            errorCode = AdErrorCode.VIDEO_PLAYER_ERROR;
                            break;
                        case INIT_SANITY_CHECK_FAIL:
                            errorCode = AdErrorCode.INIT_SANITY_CHECK_FAIL;
                            break;
                        case AD_BLOCKER_DETECTED:
                            errorCode = AdErrorCode.AD_BLOCKER_DETECTED;
                            break;
                        case FILE_IO_ERROR:
                            errorCode = AdErrorCode.FILE_IO_ERROR;
                            break;
                        case DEVICE_ID_ERROR:
                            errorCode = AdErrorCode.DEVICE_ID_ERROR;
                            break;
                        case SHOW_ERROR:
                            errorCode = AdErrorCode.SHOW_ERROR;
                            break;
                        case INTERNAL_ERROR:
                            errorCode = AdErrorCode.INTERNAL_ERROR;
                            break;
                        default:
                            errorCode = AdErrorCode.UNSPECIFIED;
                    }
                    fail(errorCode);
                }

                @Override
                public void onAdsFinish(String placementId, UnityAds.FinishState result) {
                    // Acts only after some interstitial has been shown, and only for this load's
                    // placement. COMPLETED and SKIPPED both report a dismissal; ERROR reports
                    // nothing.
                    if (UnityStatic.unityInterstitial != null && placementId.equals(mPlacementId)) {
                        if (result != UnityAds.FinishState.ERROR) {
                            UnityStatic.unityInterstitial.notifyAdDismissed();
                        }
                    }
                }

                @Override
                public void onAdsClick(String placementId) {
                    // Click and open events go to the ad stored by show. That ad may differ from
                    // this load's ad when several loads share a placement.
                    if (UnityStatic.unityInterstitial != null && placementId.equals(mPlacementId)) {
                        UnityStatic.unityInterstitial.notifyAdClicked();
                    }
                }

                @Override
                public void onAdOpen(String placementId) {
                    if (UnityStatic.unityInterstitial != null && placementId.equals(mPlacementId)) {
                        UnityStatic.unityInterstitial.notifyAdDisplayed();
                    }
                }

                @Override
                public void onAdLoadSuccess(String placementId) {
                    if (placementId.equals(mPlacementId) && isUnityInterstitialLoaded) {
                        isUnityInterstitialLoaded = false;
                        succeed(UnityStaticInterstitialAd.this);
                    }

                }
            });
            // Set before the checks below so that a ready event arriving while initialize runs can
            // still complete this load.
            isUnityInterstitialLoaded = true;
            // There are three outcomes. If the SDK is up and the placement is ready, the load
            // succeeds at once. If the SDK is up but not ready, it fails with no-fill. If the SDK
            // is down, it is started and the result is left to the ready or error event.
            if (UnityAds.isInitialized()) {
                if (UnityAds.isReady(getPlacementID())) {
                    if (isUnityInterstitialLoaded) {
                        isUnityInterstitialLoaded = false;
                        succeed(UnityStaticInterstitialAd.this);
                    }
                } else {
                    // Clearing the flag stops a later ready event from succeeding a load that has
                    // already failed.
                    isUnityInterstitialLoaded = false;
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }
            } else {
                // No timeout is set here, so the load stays pending until Unity sends a ready or
                // an error event.
                UnityAds.initialize(activity, gameId, UnityAdListener.getInstance());
            }

        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public void show() {
            try {
                // Posted to the main thread. If the placement is not ready or no activity exists,
                // the post does nothing and no callback fires.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (UnityAds.isReady(mPlacementId)) {
                            Activity activity = null;
                            try {
                                activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                                if (activity != null) {
                                    // Stored before UnityAds.show so that the start, click and
                                    // finish events it triggers find this ad.
                                    UnityStatic.unityInterstitial = UnityStaticInterstitialAd.this;
                                    UnityAds.show(activity, mPlacementId);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

    }
}
