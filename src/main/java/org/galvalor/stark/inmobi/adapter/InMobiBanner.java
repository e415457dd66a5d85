/*
 * Adapts InMobi banners to the Stark native-ad pipeline as a native-banner ad type. The network
 * reads the InMobi account id from manifest meta-data, initialises the SDK with a GDPR consent
 * object, and starts a fresh SingleInMobiBannerLoader for each load request. The loader builds an
 * auto-refreshing 320 by 250 dp banner, maps SDK load failures onto AdErrorCode values, and on
 * success wraps the banner in an InMobiStaticBannerAd. That wrapper places the banner in the view
 * holder's ad-choice FrameLayout, tracks impressions through an ImpressionTracker and the SDK
 * display callback, and tears the banner down on destroy.
 */
package org.galvalor.stark.inmobi.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.sdk.InMobiSdk;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.core.natives.impression.ImpressionInterface;
import org.galvalor.stark.core.natives.impression.ImpressionTracker;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class InMobiBanner extends BaseCustomNetWork<NativeRequestParameter,
        CustomEventNativeListener> {

    private static final String TAG = "Stark.InMobiBanner";
    private static final boolean DEBUG = false;
    private static final String APP_KEY = "com.inmobi.ads.account.id";
    /**
     * Cached once per process for this class; init only looks it up while it is still empty.
     */
    private static String inmobiAccountKey;

    @Override
    public boolean isSupport() {
        // Support is decided by whether the InMobi banner class can be loaded; any loading error
        // yields false.
        try {
            Class<?> clz = Class.forName("com.inmobi.ads.InMobiBanner");
            if (clz != null) {
                return true;
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter inMobiRequestParameter,
                       CustomEventNativeListener customEventNativeListener) throws JSONException {
        // Each request gets its own loader, so loader and wrapper state are not shared between
        // requests.
        SingleInMobiBannerLoader singleInMobiBannerLoader =
                new SingleInMobiBannerLoader(context, inMobiRequestParameter, customEventNativeListener);
        singleInMobiBannerLoader.load();
    }

    @Override
    public void init(Context context) {
        super.init(context);

        // Any failure is logged and leaves the SDK uninitialised, including a manifest with no
        // meta-data, where the key lookup throws.
        try {
            // The manifest is read only until a key is cached, and the SDK is initialised with the
            // application-wide Stark context rather than the context passed in.
            if (TextUtils.isEmpty(inmobiAccountKey)){
                getInMobiKey();
            }
            InMobiSdk.init(StarkGlobalParameter.getStarkContext(), inmobiAccountKey, getGDPRConsentJSONObject());
        } catch (Throwable e) {
            Log.e(TAG, "InMobi init failed", e);
        }
    }

    /**
     * Always sends gdpr=1 and takes the consent flag from StarkConsentSupport; a put failure
     * leaves the object partly filled rather than throwing.
     */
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
     * Rechecks emptiness inside the lock so a caller that waited does not repeat the lookup; a
     * missing meta-data bundle throws here, and init catches it.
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

    }

    /**
     * The parse tag "inb" differs from the interstitial adapter's "inm1", while both adapters
     * return the same "inm" source tag.
     */
    @Override
    public String getSourceParseTag() {
        return "inb";
    }

    @Override
    public String getSourceTag() {
        return "inm";
    }

    /**
     * Native-style wrapper whose content is the live InMobi banner view; the isLoadedBannerAd flag
     * tells the first content set apart from later ones.
     */
    static class InMobiStaticBannerAd extends BaseStaticNativeAd<com.inmobi.ads.InMobiBanner>
            implements ImpressionInterface {

        private Context mContext;
        private ViewGroup container;

        private com.inmobi.ads.InMobiBanner inMobiBanner;

        private ImpressionTracker mImpressionTracker;

        private boolean isLoadedBannerAd;

        public InMobiStaticBannerAd(Context context,
                                    AbstractNativeAdLoader<com.inmobi.ads.InMobiBanner> starkNativeAdLoader,
                                    com.inmobi.ads.InMobiBanner innerAd) {
            super(context, starkNativeAdLoader, innerAd);
            inMobiBanner = innerAd;
            mContext = context;
        }

        @Override
        protected void onPrepare(NativeStaticViewHolder nativeViewHolder, List<? extends View> clickViewList) {
            // The instanceof check limits hosting to FrameLayout groups, matching the
            // FrameLayout.LayoutParams cast further down.
            if(nativeViewHolder.getAdChoiceViewGroup() != null &&
                    nativeViewHolder.getAdChoiceViewGroup() instanceof FrameLayout) {
                container = nativeViewHolder.getAdChoiceViewGroup();
                container.removeAllViews();
                if (container.getChildCount() == 0) {
                    try {
                        if (inMobiBanner != null) {
                            // A view can have only one parent, so the banner's previous parent is
                            // emptied first; this removes every child of that parent, not just the
                            // banner.
                            ViewGroup viewGroup = ((ViewGroup) inMobiBanner.getParent());
                            if (viewGroup != null) {
                                viewGroup.removeAllViews();
                            }
                            // A failed cast or null params throws before addView, and the catch
                            // below logs it, leaving the banner unattached.
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
                            params.gravity = Gravity.CENTER;
                            container.addView(inMobiBanner);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onPrepare failed, banner not attached", e);
                    }
                }
            }
        }

        @Override
        public void onSupplementImpressionTracker(NativeStaticViewHolder nativeViewHolder, List<? extends View> clickViewList) {
            // Without a main view no tracker is created; once created, the tracker is kept and
            // reused on later calls.
            if(nativeViewHolder.getMainView() == null) {
                return;
            }
            if(mImpressionTracker == null){
                mImpressionTracker = new ImpressionTracker(nativeViewHolder.getMainView());
            }

            if(nativeViewHolder.getAdChoiceViewGroup() != null) {
                // Registering this wrapper as the ImpressionInterface routes the tracker's
                // impression to recordImpression, which calls notifyAdImpressed.
                mImpressionTracker.addView(nativeViewHolder.getAdChoiceViewGroup(), this);
            }
        }

        @Override
        public void onClear(View view) {
            // Clears the given view when it is a ViewGroup, and otherwise falls back to the
            // container captured in onPrepare.
            if(view != null && view instanceof ViewGroup) {
                ((ViewGroup) view).removeAllViews();
            }else if (container != null && container instanceof ViewGroup){
                container.removeAllViews();
            }
        }

        @Override
        protected void onDestroy() {
            // Resetting the flag makes a later setContentNative treat its ad as a first load
            // again.
            isLoadedBannerAd = false;
            if (mImpressionTracker != null) {
                mImpressionTracker.clear();
                mImpressionTracker = null;
            }
            if (inMobiBanner != null) {
                // Auto-refresh, which the loader switched on, is switched off before the SDK
                // banner is destroyed.
                inMobiBanner.setEnableAutoRefresh(false);
                inMobiBanner.destroy();
            }
        }

        @Override
        public void setContentNative(com.inmobi.ads.InMobiBanner ad) {
            // Marks the content as banner rather than native; this runs on every call, before the
            // first-load check.
            BaseStaticNativeAd.NativeContentBuilder.Companion.Builder(this)
                    .setBanner(true)
                    .setNative(false)
                    .build();
            // The first call only sets the flag; each later call asks the banner's current parent
            // to lay out again and then returns.
            if (isLoadedBannerAd){
                if (ad != null) {
                    ViewGroup viewGroup = ((ViewGroup) ad.getParent());
                    if (viewGroup != null) {
                        viewGroup.requestLayout();
                    }
                }
                return;
            }
            isLoadedBannerAd = true;
        }

        @Override
        public void recordImpression(View view) {
            notifyAdImpressed();
        }

        @Override
        public int getImpressionMinPercentageViewed() {
            // Zero percentage and zero time are the thresholds handed to the impression tracker;
            // with isImpressionRecorded always false and setImpressionRecorded empty, this wrapper
            // keeps no record of a past impression.
            return 0;
        }

        @Override
        public int getImpressionMinTimeViewed() {
            return 0;
        }

        @Override
        public boolean isImpressionRecorded() {
            return false;
        }

        @Override
        public void setImpressionRecorded() {

        }
    }

    /**
     * Loads one InMobi banner per instance and keeps the wrapper it creates, so the SDK's display
     * and leave-application callbacks can reach it.
     */
    static class SingleInMobiBannerLoader extends AbstractNativeAdLoader<com.inmobi.ads.InMobiBanner> {
        private InMobiStaticBannerAd inMobiStaticBannerAd;

        private Context mContext;
        private NativeRequestParameter mLoadAdBase;

        public SingleInMobiBannerLoader(Context context, NativeRequestParameter requestParameter,
                                        CustomEventNativeListener customEventNativeListener) {
            super(context, requestParameter, customEventNativeListener);
            mContext = context;
            mLoadAdBase = requestParameter;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_NATIVE_BANNER;
        }

        @Override
        public void onStarkAdReady() {
            super.onStarkAdReady();
        }

        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public void onStarkAdLoad() {
            // The placement id is parsed as a long with no catch here, so a non-numeric id throws
            // NumberFormatException out of this method.
            long pid = Long.valueOf(getPlacementId());
            com.inmobi.ads.InMobiBanner inMobiBanner = new com.inmobi.ads.InMobiBanner(StarkGlobalParameter.getStarkContext(), pid);
            inMobiBanner.setListener(new com.inmobi.ads.InMobiBanner.BannerAdListener() {
                @Override
                public void onAdLoadSucceeded(com.inmobi.ads.InMobiBanner inMobiBanner) {
                    succeed(inMobiBanner);
                }

                @Override
                public void onAdLoadFailed(com.inmobi.ads.InMobiBanner inMobiBanner,
                                           InMobiAdRequestStatus inMobiAdRequestStatus) {
                    AdErrorCode adErrorCode;
                    // Several SDK statuses collapse together: pending, early-refresh and
                    // repetitive loads become LOAD_TOO_FREQUENTLY, missing dependencies become
                    // INTERNAL_ERROR, and any status not listed becomes UNSPECIFIED.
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
                public void onAdDisplayed(com.inmobi.ads.InMobiBanner inMobiBanner) {
                    // The wrapper exists only after onStarkAdSucceed, so a display reported before
                    // that is dropped.
                    if(inMobiStaticBannerAd != null) {
                        inMobiStaticBannerAd.notifyAdImpressed();
                    }
                }

                @Override
                public void onAdDismissed(com.inmobi.ads.InMobiBanner inMobiBanner) {
                }

                @Override
                public void onAdInteraction(com.inmobi.ads.InMobiBanner inMobiBanner, Map<Object, Object> map) {
                }

                @Override
                public void onAdRewardActionCompleted(com.inmobi.ads.InMobiBanner inMobiBanner,
                                                      Map<Object, Object> map) {
                }
                @Override
                public void onUserLeftApplication(com.inmobi.ads.InMobiBanner inMobiBanner) {
                    // Leaving the application is reported as a click on the wrapper, again only
                    // once the wrapper exists.
                    if (inMobiStaticBannerAd != null) {
                        inMobiStaticBannerAd.notifyAdClicked();
                    }
                }
            });
            inMobiBanner.setEnableAutoRefresh(true);
            // Sizes are in dp and are converted with the screen density: at density 2.0 the banner
            // is 640 by 500 pixels, and at 2.625 it is 840 by 656 after 656.25 is rounded.
            int width = 320;
            int height = 250;
            inMobiBanner.setBannerSize(toPixelUnits(width), toPixelUnits(height));
            inMobiBanner.load();
        }

        private int toPixelUnits(int dipUnit) {
            float density = mContext.getResources().getDisplayMetrics().density;
            // Rounds to the nearest pixel, for example 250 dp at density 1.5 gives 375.
            return Math.round(dipUnit * density);
        }

        @Override
        public boolean onStarkAdError(AdErrorCode adError) {
            return false;
        }

        /**
         * Stores the new wrapper in the field the listener reads; a later success replaces it.
         */
        @Override
        public BaseStaticNativeAd<com.inmobi.ads.InMobiBanner> onStarkAdSucceed(com.inmobi.ads.InMobiBanner ad) {
            inMobiStaticBannerAd = new InMobiStaticBannerAd(mContext, SingleInMobiBannerLoader.this, ad);
            return inMobiStaticBannerAd;
        }
    }
}
