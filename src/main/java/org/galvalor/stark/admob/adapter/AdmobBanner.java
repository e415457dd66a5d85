/*
 * Serves a 300x250 AdMob medium-rectangle banner through the native ad pipeline. loadAd builds an
 * AdmobBannerAdLoader on the global Stark context and calls load(). Its onStarkAdLoad checks the
 * shared AdmobSourceHelper interval, creates the AdView, attaches a listener and sends the
 * request. The first onAdLoaded hands the view to succeed, and onStarkAdSucceed wraps a view in an
 * AdmobStaticBannerAd that the loader keeps, so AdMob click callbacks can reach it. The wrapper
 * mounts the AdView into the view holder's ad-choice FrameLayout in onPrepare and reports
 * impressions through an ImpressionTracker.
 */
package org.galvalor.stark.admob.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

import org.json.JSONException;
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

public class AdmobBanner extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {

    private static final String TAG = "Stark.AdmobLiteBanner";
    private static final boolean DEBUG = false;

    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * Probes by reflection for both the AdView and AdRequest classes. Class.forName throws when
     * the Google Mobile Ads SDK is absent, and catching Throwable also turns linkage errors into a
     * plain false.
     */
    @Override
    public boolean isSupport() {
        try {
            Class<?> adViewClz = Class.forName("com.google.android.gms.ads.AdView");
            Class<?> adRequestClz = Class.forName("com.google.android.gms.ads.AdRequest");
            return (adViewClz != null && adRequestClz != null);
        } catch (Throwable e) {
            return false;
        }
    }


    /**
     * The passed context is ignored in favour of the global Stark context. Each call builds a
     * fresh loader that this class does not keep, so no state carries over between requests.
     */
    @Override
    public void loadAd(Context context, NativeRequestParameter requestParameter, CustomEventNativeListener customEventNativeListener) throws
            JSONException {
        new AdmobBannerAdLoader(StarkGlobalParameter.getStarkContext(), requestParameter, customEventNativeListener).load();
    }

    /**
     * Parse tag that sets this medium-rectangle adapter apart from the other AdMob adapters, which
     * share the source tag "ab" but use "abln" and "ab1".
     */
    @Override
    public String getSourceParseTag() {
        return "abn";
    }

    @Override
    public String getSourceTag() {
        return "ab";
    }

    /**
     * No loader or view is referenced at this level, so there is nothing to release here; the
     * AdView of each request is released in the loader's onStarkAdDestroy.
     */
    @Override
    public void destroy() {
    }

    /**
     * Wraps one loaded AdView for display. container remembers the FrameLayout the banner was
     * mounted in, so clear can still empty it when it is given no ViewGroup.
     */
    static class AdmobStaticBannerAd extends BaseStaticNativeAd<AdView> implements ImpressionInterface {

        private ViewGroup container;
        private AdView mAdView;

        public AdmobStaticBannerAd(Context context, AbstractNativeAdLoader<AdView> abstractNativeAdLoader, AdView adView) {
            super(context, abstractNativeAdLoader, adView);
            this.mAdView = adView;
        }

        @Override
        protected void onPrepare(@NonNull NativeStaticViewHolder nativeStaticViewHolder, List<? extends View> list) {
            try {
                // Only a FrameLayout ad-choice slot is used. A null slot or any other view type
                // leaves the banner unmounted without an error.
                if (nativeStaticViewHolder.getAdChoiceViewGroup() != null && (nativeStaticViewHolder.getAdChoiceViewGroup() instanceof FrameLayout)) {
                    container = (FrameLayout) nativeStaticViewHolder.getAdChoiceViewGroup();
                    container.removeAllViews();
                    if (container.getChildCount() == 0) {
                        if (mAdView != null) {
                            // An Android view can have only one parent, and addView throws
                            // IllegalStateException for a view that is still attached elsewhere.
                            // The earlier parent is therefore emptied first, which also removes
                            // any other children it held.
                            ViewGroup parent = (ViewGroup) mAdView.getParent();
                            if (parent != null) {
                                parent.removeAllViews();
                            }
                            container.addView(mAdView);
                        }
                    }
                }
            } catch (Exception e) {
                // Failures are logged rather than thrown, so a failed attach leaves the ad
                // prepared but with no banner on screen.
                Log.e(TAG, "onPrepare failed, banner not attached", e);
            }
        }

        /**
         * Releases only the impression tracker; in this adapter the AdView itself is destroyed by
         * the loader's onStarkAdDestroy.
         */
        @Override
        protected void onDestroy() {
            if (mImpressionTracker != null) {
                mImpressionTracker.clear();
                mImpressionTracker = null;
            }
        }

        /**
         * Created lazily on the first onSupplementImpressionTracker call and set back to null in
         * onDestroy, so a later call builds a new one.
         */
        private ImpressionTracker mImpressionTracker;

        @Override
        public void onSupplementImpressionTracker(@NonNull NativeStaticViewHolder nativeStaticViewHolder, List<? extends View> clickableViews) {
            // The tracker needs the main view as its root, so without one no tracking is set up.
            // The ad-choice group holding the banner is then registered with this object as its
            // ImpressionInterface.
            if (nativeStaticViewHolder.getMainView() == null) {
                return;
            }
            if(mImpressionTracker == null) {
                mImpressionTracker = new ImpressionTracker(nativeStaticViewHolder.getMainView());
            }
            if (nativeStaticViewHolder.getAdChoiceViewGroup() != null) {
                mImpressionTracker.addView(nativeStaticViewHolder.getAdChoiceViewGroup(), this);
            }
        }

        @Override
        public void clear(View view) {
            super.clear(view);
            // A ViewGroup argument is emptied directly. A null or non-group argument falls back to
            // the remembered container, so clear(null) still detaches a banner mounted in
            // onPrepare.
            if(view != null && view instanceof ViewGroup ){
                ((ViewGroup)view).removeAllViews();
            } else if (container != null) {
                container.removeAllViews();
            }
        }

        @Override
        public void setContentNative(AdView adView) {
            // Flags the content as a banner rather than a native layout. The AdView argument is
            // not read because the constructor already stored the view.
            BaseStaticNativeAd.NativeContentBuilder.Companion.Builder(this)
                    .setBanner(true)
                    .setNative(false)
                    .build();
        }

        /**
         * Always reports not recorded, and setImpressionRecorded stores nothing, so this object
         * keeps no once-only guard of its own; each recordImpression call goes straight to
         * notifyAdImpressed.
         */
        @Override
        public boolean isImpressionRecorded() {
            return false;
        }

        @Override
        public void recordImpression(View view) {
            notifyAdImpressed();
        }

        @Override
        public void setImpressionRecorded() {

        }

        /**
         * Zero for both the minimum visible percentage and the minimum visible time, the lowest
         * thresholds these values can express.
         */
        @Override
        public int getImpressionMinPercentageViewed() {
            return 0;
        }

        @Override
        public int getImpressionMinTimeViewed() {
            return 0;
        }
    }

    static class AdmobBannerAdLoader extends AbstractNativeAdLoader<AdView> {

        private AdView mAdView;
        /**
         * AdView may call onAdLoaded again when the banner refreshes. This flag makes only the
         * first load call succeed, and later loads only re-lay out the parent.
         */
        private boolean isLoadedBannerAd;
        private AdmobStaticBannerAd admobStaticBannerAd;

        public AdmobBannerAdLoader(Context context, NativeRequestParameter requestParameter, CustomEventNativeListener customEventNativeListener) {
            super(context, requestParameter, customEventNativeListener);
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_NATIVE_BANNER;
        }

        @Override
        public void onStarkAdLoad() {
            // Requests are throttled through AdmobSourceHelper, which all three AdMob adapters
            // share. A refused request fails with SOURCE_IN_INTERVAL_LIMIT before any AdView is
            // created.
            if(!AdmobSourceHelper.isOverLoadIntervalLimit()){
                fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                return;
            }

            // Uses the global Stark context rather than the loader's own context. The placement id
            // serves as the AdMob ad unit id.
            mAdView = new com.google.android.gms.ads.AdView(StarkGlobalParameter.getStarkContext());
            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            mAdView.setAdUnitId(getPlacementId());
            AdRequest.Builder builder = new AdRequest.Builder();

            // When personalized ads are disabled by consent, the extras bundle "npa" set to "1"
            // asks AdMob for non-personalized ads on this request.
            if (!StarkConsentSupport.isPersonalizedAdEnable()) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // On a refresh, the parent is asked to lay out again so the new creative is
                    // measured. No second succeed is sent.
                    if (isLoadedBannerAd) {
                        if (mAdView != null) {
                            ViewGroup parent = (ViewGroup) mAdView.getParent();
                            if (parent != null) {
                                parent.requestLayout();
                            }
                        }
                    } else {
                        isLoadedBannerAd = true;
                        succeed(mAdView);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // Maps AdMob integer codes onto AdErrorCode; for example ERROR_CODE_NO_FILL
                    // becomes NETWORK_NO_FILL. Any code not listed stays UNSPECIFIED.
                    AdErrorCode errorCode = AdErrorCode.UNSPECIFIED;
                    switch (i) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            errorCode = AdErrorCode.INTERNAL_ERROR;
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            errorCode = AdErrorCode.NETWORK_INVALID_REQUEST;
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            errorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            errorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                    }
                    fail(errorCode);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    // A click is inferred when AdMob reports that the user left the app. The
                    // wrapper is null until onStarkAdSucceed has run, so an earlier event is
                    // dropped.
                    if (admobStaticBannerAd != null) {
                        admobStaticBannerAd.notifyAdClicked();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            mAdView.loadAd(builder.build());
            // Stamps this request with AdmobSourceHelper right after it is sent, using the same
            // helper whose interval check gates each AdMob load here.
            AdmobSourceHelper.setSourceLoadTime();
        }

        @Override
        public void onStarkAdDestroy() {
            // Destroys the AdView and nulls the field so it is released only once.
            if (mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }
        }

        @Override
        public BaseStaticNativeAd<AdView> onStarkAdSucceed(AdView nativeRequest) {
            // Keeps the wrapper so the listener's onAdLeftApplication can report clicks on it.
            admobStaticBannerAd = new AdmobStaticBannerAd(StarkGlobalParameter.getStarkContext(), this, nativeRequest);
            return admobStaticBannerAd;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }
    }
}
