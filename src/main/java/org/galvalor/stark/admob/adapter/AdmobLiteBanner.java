/*
 * Serves a 320x50 AdMob banner through the native ad pipeline. loadAd starts an
 * AdmobBannerAdLoader on the global Stark context. Its onStarkAdLoad checks the shared
 * AdmobSourceHelper interval, creates an AdView of size BANNER, and sends the request with a
 * listener. The first onAdLoaded passes the view to succeed, and onStarkAdSucceed wraps it in an
 * AdmobStaticBannerAd. The wrapper mounts the view into the holder's ad-choice FrameLayout, tracks
 * impressions, and destroys the AdView in its own onDestroy.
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

public class AdmobLiteBanner extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {

    private static final String TAG = "Stark.AdmobLiteBanner";
    private static final boolean DEBUG = false;

    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * Reflection probe for AdView and AdRequest. Any Throwable, from a missing class or a linkage
     * error, gives false.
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
     * Ignores the passed context and starts a new, unreferenced loader per request on the global
     * Stark context.
     */
    @Override
    public void loadAd(Context context, NativeRequestParameter requestParameter, CustomEventNativeListener customEventNativeListener) throws
            JSONException {
        new AdmobBannerAdLoader(StarkGlobalParameter.getStarkContext(), requestParameter, customEventNativeListener).load();
    }

    /**
     * Parse tag that sets this 320x50 adapter apart from the medium-rectangle one ("abn"), which
     * has the same source tag "ab".
     */
    @Override
    public String getSourceParseTag() {
        return "abln";
    }

    @Override
    public String getSourceTag() {
        return "ab";
    }

    /**
     * This object keeps no loaders or views, so there is nothing to release here.
     */
    @Override
    public void destroy() {
    }

    /**
     * Wraps the loaded AdView. It remembers the FrameLayout it was mounted in so clear can empty
     * it without a view argument.
     */
    static class AdmobStaticBannerAd extends BaseStaticNativeAd<AdView> implements ImpressionInterface {
        private ViewGroup container;
        private AdView mAdView;
        public AdmobStaticBannerAd(Context context, AbstractNativeAdLoader<AdView> abstractNativeAdLoader, AdView adView) {
            super(context, abstractNativeAdLoader, adView);
            this.mAdView= adView;
        }

        @Override
        protected void onPrepare(@NonNull NativeStaticViewHolder nativeStaticViewHolder, List<? extends View> list) {
            try {
                // Mounts the banner only into a FrameLayout ad-choice slot. A null slot or any
                // other view type is skipped without an error.
                if(nativeStaticViewHolder.getAdChoiceViewGroup() != null && (nativeStaticViewHolder.getAdChoiceViewGroup() instanceof FrameLayout)){
                    container = (FrameLayout) nativeStaticViewHolder.getAdChoiceViewGroup();
                    container.removeAllViews();
                    if(container.getChildCount() == 0){
                        if(mAdView != null) {
                            // A view may belong to only one parent, and addView throws
                            // IllegalStateException otherwise. The old parent is therefore emptied
                            // entirely before the banner moves into the new container.
                            ViewGroup parent = (ViewGroup) mAdView.getParent();
                            if(parent != null){
                                parent.removeAllViews();
                            }
                            container.addView(mAdView);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is logged and swallowed, leaving the banner unmounted.
                Log.e(TAG, "onPrepare failed, banner not attached", e);
            }
        }

        /**
         * Unlike the medium-rectangle adapter, this wrapper owns the AdView's teardown: it clears
         * the tracker, destroys the AdView, and nulls both so a repeated call does nothing.
         */
        @Override
        protected void onDestroy() {
            if (mImpressionTracker != null) {
                mImpressionTracker.clear();
                mImpressionTracker = null;
            }
            if (mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }
        }

        /**
         * Lazily created, anchored to the holder's main view, and discarded in onDestroy.
         */
        private ImpressionTracker mImpressionTracker;
        @Override
        public void onSupplementImpressionTracker(@NonNull NativeStaticViewHolder nativeStaticViewHolder, List<? extends View> list) {
            // No main view means no tracker root, so the method returns. Otherwise the ad-choice
            // group holding the banner is registered with this object as the impression callback.
            if(nativeStaticViewHolder.getMainView() == null){
                return;
            }
            if(mImpressionTracker == null){
                mImpressionTracker = new ImpressionTracker(nativeStaticViewHolder.getMainView());
            }
            if(nativeStaticViewHolder.getAdChoiceViewGroup() != null) {
                mImpressionTracker.addView(nativeStaticViewHolder.getAdChoiceViewGroup(), this);
            }
        }

        @Override
        public void clear(View view) {
            super.clear(view);

            // Empties a ViewGroup argument. With null or a non-group view it empties the container
            // remembered from onPrepare instead.
            if(view != null && view instanceof  ViewGroup){
                ((ViewGroup)view).removeAllViews();
            } else if(container != null) {
                container.removeAllViews();
            }
        }

        @Override
        public void setContentNative(AdView adView) {
            // Marks the content as banner rather than native. The AdView parameter is unused
            // because the constructor already stored it.
            BaseStaticNativeAd.NativeContentBuilder.Companion.Builder(this)
                    .setBanner(true)
                    .setNative(false)
                    .build();
        }

        /**
         * Always false with no state kept in setImpressionRecorded, so every recordImpression call
         * forwards to notifyAdImpressed.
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
         * Both impression thresholds are zero, for percentage viewed and for time viewed.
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
         * Guards against repeated onAdLoaded calls from banner refreshes, so succeed runs once per
         * loader.
         */
        private boolean isLoadedBannerAd;
        private AdmobStaticBannerAd admobStaticBannerAd;

        public AdmobBannerAdLoader(Context context, NativeRequestParameter requestParameter, CustomEventNativeListener customEventNativeListener) {
            super(context, requestParameter, customEventNativeListener);
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_BANNER_320X50;
        }

        @Override
        public void onStarkAdLoad() {
            // Throttle check shared with the other AdMob adapters. When refused, the request fails
            // with SOURCE_IN_INTERVAL_LIMIT and no AdView is made.
            if(!AdmobSourceHelper.isOverLoadIntervalLimit()){
                fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                return;
            }

            mAdView = new com.google.android.gms.ads.AdView(StarkGlobalParameter.getStarkContext());
            // AdSize.BANNER is the 320x50 format, which matches TYPE_BANNER_320X50 from
            // onStarkAdStyle.
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(getPlacementId());
            AdRequest.Builder builder = new AdRequest.Builder();

            // Adds "npa"="1" to the AdMob extras when consent does not allow personalized ads.
            if (!StarkConsentSupport.isPersonalizedAdEnable()) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A later load is a refresh, so the parent is only asked to lay out again.
                    if (isLoadedBannerAd) {
                        if(mAdView != null) {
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
                    // Converts the AdMob code; for example ERROR_CODE_INVALID_REQUEST becomes
                    // NETWORK_INVALID_REQUEST, and unknown codes become UNSPECIFIED.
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
                    // Reports a click when the user leaves the app, but only after
                    // onStarkAdSucceed has created the wrapper.
                    if(admobStaticBannerAd != null) {
                        admobStaticBannerAd.notifyAdClicked();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            mAdView.loadAd(builder.build());
            // Records this request's time with AdmobSourceHelper, the same helper checked at the
            // start of the load.
            AdmobSourceHelper.setSourceLoadTime();
        }

        /**
         * Nothing is released here, because the AdmobStaticBannerAd's onDestroy destroys the
         * AdView.
         */
        @Override
        public void onStarkAdDestroy() {

        }

        @Override
        public BaseStaticNativeAd<AdView> onStarkAdSucceed(AdView nativeRequest) {
            // Stores the wrapper so the listener can forward clicks to it.
            admobStaticBannerAd = new AdmobStaticBannerAd(StarkGlobalParameter.getStarkContext(), this, nativeRequest);
            return admobStaticBannerAd;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }
    }
}
