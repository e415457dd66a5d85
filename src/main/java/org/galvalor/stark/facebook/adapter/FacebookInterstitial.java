/*
 * Adapts Audience Network interstitials to the Stark interstitial contract. FacebookInterstitial
 * initializes the SDK once in init and, on each loadAd, replaces its FacebookStaticInterstitialAd
 * and starts it. The inner class gates each load on two FbSourceHelper checks, then creates an
 * InterstitialAd whose listener maps SDK load errors to AdErrorCode values and forwards load,
 * click, display and dismiss events to the base class. show, isAdLoaded, isExpired and destroy all
 * work on that same InterstitialAd afterwards.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.facebook.opt.FbSourceHelper;
import org.galvalor.stark.openapi.StarkAdType;

public class FacebookInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {
    public static final boolean DEBUG = false;

    private static final String TAG = "FacebookInterstitial";
    /**
     * Replaced on every loadAd, so destroy reaches only the latest instance.
     */
    private FacebookStaticInterstitialAd mFacebookInterstitialAd;

    public FacebookInterstitial() {
    }

    @Override
    public void init(final Context context) {
        super.init(context);
        // Initialization runs only while the SDK reports it is not yet initialized, so repeated
        // init calls do not start it again.
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.initialize(context);
        }
    }

    @Override
    public void destroy() {
        if (mFacebookInterstitialAd != null) {
            mFacebookInterstitialAd.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // A missing class makes forName throw, which returns false; any other Throwable is
            // treated the same way.
            if (Class.forName("com.facebook.ads.InterstitialAd") != null) {
                return true;
            }
        } catch (Throwable fallthrough) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter parameter, CustomEventInterstitialListener interstitialListener) {
        mFacebookInterstitialAd = new FacebookStaticInterstitialAd(context, parameter, interstitialListener);
        mFacebookInterstitialAd.load();
    }

    @Override
    public String getSourceParseTag() {
        return "an1";
    }

    /**
     * The source tag "an" is the same one FacebookLiteBanner returns, while the parse tag "an1"
     * differs from its "anln".
     */
    @Override
    public String getSourceTag() {
        return "an";
    }

    /**
     * The generic argument is InterstitialAd, so succeed hands over the SDK ad while
     * onStarkAdSucceed returns this wrapper.
     */
    static class FacebookStaticInterstitialAd extends BaseStaticInterstitialAd<InterstitialAd> {

        /**
         * Created anew on each onStarkAdLoad; isAdLoaded, show, destroy and isExpired all read
         * whichever instance is current.
         */
        private InterstitialAd mInterstitialAd;
        private Handler uiHandler;

        public FacebookStaticInterstitialAd(Context context, InterstitialRequestParameter parameter, CustomEventInterstitialListener customEventInterstitialListener) {
            super(context, parameter, customEventInterstitialListener);
            this.uiHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public BaseStaticInterstitialAd<InterstitialAd> onStarkAdSucceed(InterstitialAd interstitialAd) {
            return this;
        }

        @Override
        public boolean isAdLoaded() {
            // False before any load has created an SDK ad, then follows that ad's own loaded flag.
            return mInterstitialAd != null && mInterstitialAd.isAdLoaded();
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public void show() {
            try {
                // Posted to the main looper; the try covers only the posting, not the later run,
                // and the loaded check is repeated inside because state can change before it runs.
                this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
                            mInterstitialAd.show();
                        }
                    }
                });
            } catch (Exception fallthrough) {
            }
         }

        /**
         * Teardown of the SDK ad happens here, while onStarkAdDestroy is left empty.
         */
        @Override
        public void destroy() {
            if (mInterstitialAd != null) {
                mInterstitialAd.destroy();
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
        public void onStarkAdLoad() {
            // Both FbSourceHelper gates must pass before any SDK object is created; a false result
            // fails the load at once with the matching code and leaves mInterstitialAd as it was.
            if (!FbSourceHelper.isOverTooFrequentProtection()) {
                fail(AdErrorCode.SOURCE_IN_TOO_FREQUENT_PROTECTION);
                return;
            }
            if (!FbSourceHelper.isOverLoadIntervalLimit()) {
                fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                return;
            }
            // mContext and mPlacementId come from the base class; a previous InterstitialAd is
            // replaced, not destroyed, at this point.
            this.mInterstitialAd = new InterstitialAd(this.mContext, this.mPlacementId);
            this.mInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    AdErrorCode adErrorCode;
                    // Four codes map directly; anything else falls into the inner switch, where
                    // SERVER_ERROR and INTERNAL_ERROR are matched and the rest become UNSPECIFIED.
                    // For example, a server error skips every outer case and ends as SERVER_ERROR.
                    switch (adError.getErrorCode()) {
                        case AdError.CONNECTION_FAILURE_ERROR_CODE:
                            adErrorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case AdError.NO_FILL_ERROR_CODE:
                            adErrorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                            adErrorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            // This is the only error that is also recorded with FbSourceHelper.
                            FbSourceHelper.setLoadedTooFrequently();
                            break;
                        case AdError.MEDIATION_ERROR_CODE:
                            adErrorCode = AdErrorCode.MEDIATION_INTERNAL_ERROR;
                            break;
                        default:
                            switch (adError.getErrorCode()) {
                                case AdError.SERVER_ERROR_CODE:
                                    adErrorCode = AdErrorCode.SERVER_ERROR;
                                    break;
                                case AdError.INTERNAL_ERROR_CODE:
                                    adErrorCode = AdErrorCode.INTERNAL_ERROR;
                                    break;
                                default:
                                    adErrorCode = AdErrorCode.UNSPECIFIED;
                                    break;
                            }
                    }
                    fail(adErrorCode);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // succeed receives the SDK ad; onStarkAdSucceed ignores it and returns this
                    // wrapper.
                    succeed(mInterstitialAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    notifyAdClicked();
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    notifyAdDisplayed();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    notifyAdDismissed();
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            this.mInterstitialAd.loadAd();
            // The load time is recorded right after the request is issued, before any callback
            // reports the outcome; loads stopped by the gates above record nothing.
            FbSourceHelper.setSourceLoadTime();
        }

        @Override
        public boolean isExpired() {
            // Once an SDK ad exists, its invalidation state alone decides expiry; before that the
            // base class rule applies.
            if (mInterstitialAd != null) {
                return mInterstitialAd.isAdInvalidated();
            }
            return super.isExpired();
        }


        @Override
        public void setContentAd(InterstitialAd interstitialAd) {

        }
    }
}
