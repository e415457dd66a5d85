/*
 * Adapts the io.display SDK to the Stark interstitial contract. DisplayInterstitial is the network
 * entry point, and each loadAd builds a fresh DisplayInterstitialAd and starts it with load(). Its
 * load hook onStarkAdLoad either requests at once or first hands the SDK an init listener, a
 * consent choice and the app key read from metadata, and in that case requests only after onInit.
 * requestAd resolves the placement to a request, waits for a provider, then waits for the ad
 * itself, and reports succeed or fail. show later runs the ad on the main thread, and
 * adEventListener turns SDK callbacks into displayed, clicked and dismissed notifications.
 */
package org.galvalor.stark.display.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.display.sdk.b_2;
import io.display.sdk.d.a_2;
import io.display.sdk.d.c_2;
import io.display.sdk.d_2;
import io.display.sdk.h;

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
 * TAG is 25 characters, more than the 23 the LongLogTag lint check allows, so that check is
 * silenced for the whole class.
 */
@SuppressLint("LongLogTag")
public class DisplayInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {
    public static final boolean DEBUG = false;
    private final static String TAG = "Stark.DisplayInterstitial";
    /**
     * Metadata key for the app key looked up in onStarkAdLoad; an empty result ends the load with
     * NO_APPKEY.
     */
    private final static String APP_ID = "com.display.io.appkey";

    /**
     * Replaced on every loadAd, so destroy reaches only the instance from the latest load.
     */
    private DisplayInterstitialAd displayInterstitialAd;

    public DisplayInterstitial() {
    }

    @Override
    public void init(final Context context) {
        super.init(context);
    }

    @Override
    public void destroy() {
        if (displayInterstitialAd != null) {
            displayInterstitialAd.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Class.forName throws when the SDK class cannot be loaded, so reaching the return
            // means it is present; any Throwable, errors included, yields false.
            if (Class.forName("io.display.sdk.d_2") != null) {
                return true;
            }
        } catch (Throwable fallthrough) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter parameter, CustomEventInterstitialListener interstitialListener) {
        displayInterstitialAd = new DisplayInterstitialAd(context, parameter, interstitialListener);
        displayInterstitialAd.load();
    }

    @Override
    public String getSourceParseTag() {
        return "dp1";
    }

    @Override
    public String getSourceTag() {
        return "dp";
    }

    /**
     * Holds the state of one load: the request, the provider that answered it and the loaded ad,
     * which isAdLoaded and show read later. The generic argument is the class itself, so
     * onStarkAdSucceed and setContentAd receive this same type.
     */
    static class DisplayInterstitialAd extends BaseStaticInterstitialAd<DisplayInterstitialAd> {
        private Context mContext;
        private b_2 adRequest;
        private io.display.sdk.a_2 adProvider;
        private io.display.sdk.a.a_2 ad;
        /**
         * Makes notifyAdDisplayed fire at most once per request even if onShown arrives
         * repeatedly; requestAd clears it.
         */
        private boolean isShowed;
        private CustomEventInterstitialListener eventInterstitialListener;

        /**
         * Bound to the main looper so show can post its work there from any thread.
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());
        /**
         * Attached to the ad in show; clicks and closes are forwarded every time, shows pass
         * through the isShowed guard, and failures to show and completions are not reported.
         */
        private a_2 adEventListener = new a_2() {
            @Override
            public void onShown(io.display.sdk.a.a_2 displayAd) {
                if (!isShowed) {
                    notifyAdDisplayed();
                    isShowed = true;
                }
            }

            @Override
            public void onClicked(io.display.sdk.a.a_2 displayAd) {
                notifyAdClicked();
            }

            @Override
            public void onClosed(io.display.sdk.a.a_2 displayAd) {
                notifyAdDismissed();
            }

            @Override
            public void onFailedToShow(io.display.sdk.a.a_2 displayAd) {
            }

            @Override
            public void onAdCompleted(io.display.sdk.a.a_2 displayAd) {
            }
        };

        public DisplayInterstitialAd(Context context, InterstitialRequestParameter nativeRequestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
            super(context, nativeRequestParameter, customEventInterstitialListener);
            this.mContext = context;
            this.eventInterstitialListener = customEventInterstitialListener;

        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public void onStarkAdLoad() {
            try {
                // When d_2.c().d() is true, the setup below is skipped and the request goes out
                // straight away.
                if (d_2.c().d()) {
                    requestAd();
                } else {
                    // Any exception here, as anywhere in this block, is caught at the end and
                    // reported as NETWORK_NO_FILL.
                    String appKey = AppUtils.getMetaDataInt(mContext, APP_ID).toString();
                    if (!TextUtils.isEmpty(appKey)) {
                        // Setup needs an activity; without one the load fails with CONTEXT_ERROR,
                        // reported only when a listener was supplied.
                        Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                        if (activity == null) {
                            if (eventInterstitialListener != null) {
                                fail(AdErrorCode.CONTEXT_ERROR);
                            }
                            return;
                        }
                        // The listener is passed before the call with activity and app key further
                        // down; onInit continues with requestAd and onInitError fails with
                        // AD_SOURCE_NOT_INIT.
                        d_2.c().a(new io.display.sdk.d.d_2() {
                            @Override
                            public void onInit() {
                                requestAd();
                            }

                            @Override
                            public void onInitError(String message) {
                                fail(AdErrorCode.AD_SOURCE_NOT_INIT);
                            }

                        });
                        // Consent defaults to non-personalized and switches to personalized only
                        // when StarkConsentSupport allows it; the choice goes to a consent object
                        // built on the context, labelled "GDPR" and stamped with the current time.
                        io.display.sdk.b.b_2 consent = io.display.sdk.b.b_2.CONSENT_NON_PERSONALIZED_ADS;
                        if (StarkConsentSupport.isPersonalizedAdEnable()) {
                            consent = io.display.sdk.b.b_2.CONSENT_PERSONALIZED_ADS;
                        }
                        io.display.sdk.b.a_2 consentManager = new io.display.sdk.b.a_2(mContext);
                        consentManager.a(consent, "GDPR", System.currentTimeMillis());
                        // Runs last, after the init listener and consent are in place; on this
                        // path requestAd is reached only through onInit.
                        d_2.c().a(activity, appKey);
                    } else {
                        // Without an app key the load fails with NO_APPKEY, again only when a
                        // listener exists.
                        if (eventInterstitialListener != null) {
                            fail(AdErrorCode.NO_APPKEY);
                        }
                    }
                }
            } catch (Exception fallthrough) {
                fail(AdErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void onStarkAdDestroy() {
            d_2.c().m();
        }

        @Override
        public BaseStaticInterstitialAd<DisplayInterstitialAd> onStarkAdSucceed(DisplayInterstitialAd displayInterstitialAd) {
            return this;
        }

        @Override
        public boolean isAdLoaded() {
            // False until onLoaded has stored an ad; after that the answer is whatever ad.w_()
            // returns.
            if (ad != null) {
                return ad.w_();
            } else {
                return false;
            }
        }

        @Override
        public void show() {
            try {
                // The work runs later on the main thread, so this try only catches a failure to
                // post; exceptions thrown inside run are not caught here.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside run because the ad can change between posting and
                        // running; if it is not ready, show does nothing and reports nothing.
                        if (ad != null && ad.w_()) {
                            // The event listener is attached on every show, before b is called
                            // with the stored context.
                            ad.a(adEventListener);
                            ad.b(mContext);
                        }
                    }
                });
            } catch (Exception fallthrough) {
                //Not to do anything
            }
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public void setContentAd(DisplayInterstitialAd displayInterstitialAd) {

        }

        /**
         * Resolves the placement into a request, then chains two callbacks: the request yields a
         * provider and the provider yields the ad. Every failure path ends in
         * fail(NETWORK_NO_FILL), and success stores the ad and calls succeed with this object.
         */
        public void requestAd() {
            // Reset so the ad from this request can report its first display.
            isShowed = false;
            h urlResolver;
            try {
                urlResolver = d_2.c().a(getPlacementID());
            } catch (io.display.sdk.c.b_2 e) {
                // If resolving the placement throws, the error is logged and the load fails here.
                Log.e(getClass().getSimpleName(), e.getLocalizedMessage());
                fail(AdErrorCode.NETWORK_NO_FILL);
                return;
            }
            // When b() is true, c() is tried first and a() is the fallback if c() throws;
            // otherwise a() is used directly.
            if (urlResolver.b()) {
                try {
                    adRequest = urlResolver.c();
                } catch (io.display.sdk.c.b_2 e) {
                    adRequest = urlResolver.a();
                }
            } else {
                adRequest = urlResolver.a();
            }

            // This listener is attached before adRequest.a() runs at the end of the method; the
            // provider it receives is kept in adProvider.
            adRequest.a(new c_2() {
                @Override
                public void onAdReceived(io.display.sdk.a_2 providerParameter) {
                    adProvider = providerParameter;
                    // Same ordering as above: the load listener goes on before adProvider.a(), and
                    // an exception from that call is logged and reported as NETWORK_NO_FILL.
                    adProvider.a(new io.display.sdk.d.b_2() {
                        @Override
                        public void onLoaded(io.display.sdk.a.a_2 displayAd) {
                            ad = displayAd;
                            // The ad is stored before succeed so that isAdLoaded and show can
                            // already see it.
                            succeed(DisplayInterstitialAd.this);
                        }

                        @Override
                        public void onFailedToLoad() {
                            fail(AdErrorCode.NETWORK_NO_FILL);
                        }
                    });
                    try {
                        adProvider.a();
                    } catch (io.display.sdk.c.b_2 e) {
                        Log.e(getClass().getSimpleName(), "Loading Exception: " + e.getLocalizedMessage());
                        fail(AdErrorCode.NETWORK_NO_FILL);
                    }
                }

                @Override
                public void onNoAds() {
                    // A request with no ads counts as no fill.
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }
            });
            adRequest.a();
        }
    }

}
