/*
 * Adapts InMobi interstitials to the Stark interstitial pipeline. init reads the account id from
 * manifest meta-data once and initialises the SDK with a GDPR consent object. Each loadAd pushes
 * that consent to the SDK again, then creates and loads a new InMobiStaticInterstitialAd, kept in
 * a field for destroy. The wrapper parses its placement id and builds the SDK interstitial with
 * its event listener. It turns SDK load, click, display and dismiss events into the base class's
 * succeed, fail and notify calls, and show runs only once the SDK reports the ad ready.
 */
package org.galvalor.stark.inmobi.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

import org.json.JSONObject;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class InMobiInterstitial extends BaseCustomNetWork<InterstitialRequestParameter,
        CustomEventInterstitialListener> {

    private static final String TAG = "Stark.InMobiInter";
    public static final boolean DEBUG = false;
    private static final String APP_KEY = "com.inmobi.ads.account.id";
    /**
     * Separate from InMobiBanner's cached key, though both are read from the same meta-data entry.
     */
    private static String inmobiAccountKey;
    /**
     * Holds only the most recent wrapper; each loadAd replaces it.
     */
    private InMobiStaticInterstitialAd mInMobiInterstitialAd;

    @Override
    public boolean isSupport() {
        try {
            // Support depends on whether the InMobi interstitial class can be loaded; any loading
            // error yields false.
            Class<?> clz = Class.forName("com.inmobi.ads.InMobiInterstitial");
            if (clz != null) {
                return true;
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter requestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
        // Consent is pushed to the SDK before every load, so a change in StarkConsentSupport since
        // init is picked up.
        InMobiSdk.updateGDPRConsent(getGDPRConsentJSONObject());
        mInMobiInterstitialAd = new InMobiStaticInterstitialAd(context, requestParameter, customEventInterstitialListener);
        mInMobiInterstitialAd.load();
    }

    @Override
    public void init(Context context) {
        super.init(context);

        try {
            if (TextUtils.isEmpty(inmobiAccountKey)){
                getInMobiKey();
            }
            // Unlike the banner adapter, this initialises the SDK with the context passed to init;
            // any failure, such as absent meta-data, is logged and swallowed.
            InMobiSdk.init(context, inmobiAccountKey, getGDPRConsentJSONObject());
        } catch (Throwable e) {
            Log.e(TAG, "InMobi init failed", e);
        }
    }

    private JSONObject getGDPRConsentJSONObject() {
        JSONObject consent = new JSONObject();
        try {
            consent.put("gdpr", 1);
            consent.put("gdpr_consent_available", StarkConsentSupport.isPersonalizedAdEnable());
        } catch (Exception e) {
        }
        return consent;
    }

    /**
     * Checks again inside the lock so a caller that waited does not repeat the package-manager
     * lookup.
     */
    private synchronized void  getInMobiKey() throws PackageManager.NameNotFoundException {
        if (TextUtils.isEmpty(inmobiAccountKey)){
            inmobiAccountKey = StarkGlobalParameter.getStarkContext().getPackageManager()
                    .getApplicationInfo(StarkGlobalParameter.getStarkContext().getPackageName(),
                            PackageManager.GET_META_DATA).metaData.getString(APP_KEY);
        }
    }

    @Override
    public void destroy() {
        // Forwards to the latest wrapper only; wrappers that loadAd has already replaced are not
        // reached here.
        if (mInMobiInterstitialAd != null) {
            mInMobiInterstitialAd.destroy();
        }
    }

    @Override
    public String getSourceParseTag() {
        // Parse tag "inm1" tells this adapter apart from the banner's "inb", while both report the
        // source tag "inm".
        return "inm1";
    }

    @Override
    public String getSourceTag() {
        return "inm";
    }

    static class InMobiStaticInterstitialAd extends BaseStaticInterstitialAd<com.inmobi.ads.InMobiInterstitial> {
        private com.inmobi.ads.InMobiInterstitial mInterstitialAd;
        /**
         * Created together with the wrapper, so its callbacks refer to this wrapper and to
         * whatever mInterstitialAd holds when they fire.
         */
        private InterstitialAdEventListener interstitialAdEventListener =  new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSucceeded(com.inmobi.ads.InMobiInterstitial inMobiInterstitial) {
                super.onAdLoadSucceeded(inMobiInterstitial);
                // Passes the field rather than the callback argument; both are the interstitial
                // built in onStarkAdLoad.
                succeed(mInterstitialAd);
            }

            @Override
            public void onAdLoadFailed(com.inmobi.ads.InMobiInterstitial inMobiInterstitial,
                                       InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
                AdErrorCode adErrorCode;
                // Mapped the same way as in InMobiBanner: the three frequency-related statuses
                // become LOAD_TOO_FREQUENTLY, and statuses not listed become UNSPECIFIED.
                switch (inMobiAdRequestStatus.getStatusCode()) {
                    case NETWORK_UNREACHABLE:
                        adErrorCode = AdErrorCode.CONNECTION_ERROR;
                        break;
                    case NO_FILL:
                        adErrorCode = AdErrorCode.NETWORK_NO_FILL;
                        break;
                    case REQUEST_INVALID:
                        adErrorCode = AdErrorCode.NETWORK_INVALID_PARAMETER;
                        break;
                    case REQUEST_PENDING:
                        adErrorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                        break;
                    case REQUEST_TIMED_OUT:
                        adErrorCode = AdErrorCode.NETWORK_TIMEOUT;
                        break;
                    case INTERNAL_ERROR:
                        adErrorCode = AdErrorCode.INTERNAL_ERROR;
                        break;
                    case SERVER_ERROR:
                        adErrorCode = AdErrorCode.SERVER_ERROR;
                        break;
                    case AD_ACTIVE:
                        adErrorCode = AdErrorCode.AD_ACTIVED;
                        break;
                    case EARLY_REFRESH_REQUEST:
                        adErrorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                        break;
                    case AD_NO_LONGER_AVAILABLE:
                        adErrorCode = AdErrorCode.AD_EXPIRED;
                        break;
                    case MISSING_REQUIRED_DEPENDENCIES:
                        adErrorCode = AdErrorCode.INTERNAL_ERROR;
                        break;
                    case REPETITIVE_LOAD:
                        adErrorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                        break;
                    case GDPR_COMPLIANCE_ENFORCED:
                        adErrorCode = AdErrorCode.GDPR_COMPLIANCE_ENFORCED;
                        break;
                    default:
                        adErrorCode = AdErrorCode.UNSPECIFIED;
                        break;
                }
                fail(adErrorCode);
            }

            @Override
            public void onAdClicked(com.inmobi.ads.InMobiInterstitial inMobiInterstitial,
                                    Map<Object, Object> map) {
                super.onAdClicked(inMobiInterstitial, map);
                notifyAdClicked();
            }

            @Override
            public void onAdDisplayed(com.inmobi.ads.InMobiInterstitial inMobiInterstitial) {
                super.onAdDisplayed(inMobiInterstitial);
                notifyAdDisplayed();
            }

            @Override
            public void onAdDismissed(com.inmobi.ads.InMobiInterstitial inMobiInterstitial) {
                super.onAdDismissed(inMobiInterstitial);
                notifyAdDismissed();
            }
        };

        public InMobiStaticInterstitialAd(Context context,
                                          InterstitialRequestParameter requestParameter,
                                          CustomEventInterstitialListener customEventInterstitialListener) {
            super(context, requestParameter, customEventInterstitialListener);
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public boolean isAdLoaded() {
            // Requires both an SDK interstitial and the SDK's own ready flag, so this is false
            // before onStarkAdLoad has run.
            return mInterstitialAd != null && mInterstitialAd.isReady();
        }

        @Override
        public void show() {
            // Nothing happens if the ad is not ready, and any exception from the SDK's show is
            // discarded.
            if(mInterstitialAd != null && mInterstitialAd.isReady()) {
                try {
                    mInterstitialAd.show();
                }catch (Exception e) {
                }
            }
        }

        @Override
        public void onStarkAdLoad() {
            long pid;
            try {
                // A missing or non-numeric placement id such as "abc" fails the load with
                // NETWORK_INVALID_PARAMETER instead of throwing.
                pid = Long.valueOf(mPlacementId);
            }catch (Exception e) {
                fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
                return;
            }
            // Each load builds a new SDK interstitial, replacing any earlier one held in the
            // field.
            mInterstitialAd = new com.inmobi.ads.InMobiInterstitial(mContext, pid, interstitialAdEventListener);
            mInterstitialAd.load();
        }

        @Override
        public void destroy() {

        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public boolean onStarkAdError(AdErrorCode adError) {
            return false;
        }

        @Override
        public BaseStaticInterstitialAd<com.inmobi.ads.InMobiInterstitial> onStarkAdSucceed(com.inmobi.ads.InMobiInterstitial ad) {
            // The wrapper itself is the ad handed back on success, since it already holds the SDK
            // interstitial.
            return this;
        }

        @Override
        public void setContentAd(com.inmobi.ads.InMobiInterstitial ad) {

        }
    }
}
