/*
 * Adapts Google Mobile Ads unified native ads to the Stark native ad framework. Each loadAd call
 * builds its own SingleAdmobNativeLoader. That loader checks the AdMob load-interval gate in
 * AdmobSourceHelper, issues an AdLoader request and records the load time. On success,
 * onStarkAdSucceed wraps the ad in an AdmobStaticNativeAd and keeps that wrapper, so the loader's
 * AdListener callbacks for click, impression, leave-application and open can forward to it. The
 * wrapper's setContentNative copies the ad's texts and image URLs into the base content. Its
 * onPrepare re-parents the caller's ad layout inside a UnifiedNativeAdView and registers the asset
 * views with the SDK.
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
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.admob.analyze.AdmobAnalyzeImpl;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.bodensee.BaseAnalyze;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.AdElementType;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.openapi.NativeAdOptions;
import org.galvalor.stark.openapi.NativeMediaView;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

/**
 * Holds no per-request state; everything about a request lives in the loader created by loadAd.
 */
public class AdmobNative extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {
    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.AdmobNative";

    @Override
    public void init(Context context) {
        super.init(context);
        // Registers AdmobAnalyzeImpl under the key "AdmobNative" in the shared
        // BaseAnalyze.canAnalyzeCache.
        BaseAnalyze.canAnalyzeCache.put("AdmobNative", AdmobAnalyzeImpl.class);
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isSupport() {
        // Class.forName throws instead of returning null when the class is missing, so the result
        // is decided by whether the SDK class can be loaded. Catching Throwable means linkage
        // errors also give false.
        try {
            if (Class.forName("com.google.android.gms.ads.formats.NativeAd") != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter requestParameter, CustomEventNativeListener customEventNativeListener) throws JSONException {
        // A fresh loader per request, so concurrent requests never share a listener, a wrapper or
        // the open flag.
        SingleAdmobNativeLoader singleAdmobNativeLoader = new SingleAdmobNativeLoader(context, requestParameter, customEventNativeListener);
        singleAdmobNativeLoader.load();
    }

    static class SingleAdmobNativeLoader extends AbstractNativeAdLoader<UnifiedNativeAd> {

        private Context mContext;
        private NativeRequestParameter mLoadAdBase;
        /**
         * Null until onStarkAdSucceed runs, so any listener callback that arrives before a
         * successful load is dropped.
         */
        private AdmobStaticNativeAd admobStaticNativeAd;
        private AdmobNativeType mAdmobNativeType = AdmobNativeType.ALL;
        /**
         * Set true in onAdOpened for window list/card containers; it switches onAdLeftApplication
         * from notifyAdClicked to openRecordClick, so the click already signalled on open is not
         * signalled again.
         */
        private boolean isExecuteOpen;

        public SingleAdmobNativeLoader(Context context, NativeRequestParameter mLoadAdBase, CustomEventNativeListener mCustomEventNativeListener) {
            super(context, mLoadAdBase, mCustomEventNativeListener);
            this.mLoadAdBase = mLoadAdBase;
            this.mContext = context;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_NATIVE;
        }

        @Override
        public void onStarkAdLoad() {
            // The gate is shared with the reward adapter through static state. With a 30 s limit
            // and a load from either adapter 10 s ago, this fails with SOURCE_IN_INTERVAL_LIMIT
            // and sends no request.
            if (!AdmobSourceHelper.isOverLoadIntervalLimit()) {
                fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                return;
            }

            String placementId = getPlacementId();
            AdLoader.Builder builder = new AdLoader.Builder(mContext, placementId);

            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                    // A null ad in a load callback is reported as no fill rather than as a
                    // success.
                    if (nativeAd != null) {
                        succeed(nativeAd);
                    } else {
                        fail(AdErrorCode.NETWORK_NO_FILL);
                    }
                }
            });

            builder.withAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (admobStaticNativeAd != null) {
                        admobStaticNativeAd.notifyAdClicked();
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();

                    if (admobStaticNativeAd != null) {
                        admobStaticNativeAd.notifyAdImpressed();
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // Maps the SDK's AdRequest error codes onto Stark codes; any code not listed
                    // becomes UNSPECIFIED.
                    AdErrorCode errorCode;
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
                        default:
                            errorCode = AdErrorCode.UNSPECIFIED;
                            break;
                    }
                    fail(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    // Without a prior open in a window container, leaving the app counts as the
                    // click. After such an open, only the click record is made.
                    if (!isExecuteOpen) {
                        if (admobStaticNativeAd != null) {
                            admobStaticNativeAd.notifyAdClicked();
                        }
                    } else {
                        if (admobStaticNativeAd != null) {
                            admobStaticNativeAd.openRecordClick();
                        }
                    }
                }

                @Override
                public void onAdOpened() {
                    // A request without a container type ignores the open event entirely, and
                    // isExecuteOpen keeps its value.
                    if (mLoadAdBase.mNativeAdContainerType == null) {
                        return;
                    }
                    // Only list and card window containers report the click on open. They use the
                    // no-record variant and set the flag, so the record is written later when the
                    // app is left.
                    if (mLoadAdBase.mNativeAdContainerType == NativeAdOptions.NativeAdContainerType.WINDOW_FOR_LIST
                            || mLoadAdBase.mNativeAdContainerType == NativeAdOptions.NativeAdContainerType.WINDOW_FOR_CARD) {
                        if (admobStaticNativeAd != null) {
                            isExecuteOpen = true;
                            admobStaticNativeAd.notifyAdClickedForNoRecord();
                        }
                    }
                }

                @Override
                public void onAdLoaded() {

                }
            });

            // Video assets start muted or unmuted according to the request parameter.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(mLoadAdBase.isMuted).build();

            // With URL-only image assets turned off the SDK downloads the images itself;
            // setContentNative still reads each image's URI.
            com.google.android.gms.ads.formats.NativeAdOptions adOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder().setVideoOptions(videoOptions)
                    .setReturnUrlsForImageAssets(false).build();

            PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
            // The options must be attached before build(), since the built AdLoader is what issues
            // the request.
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.build();

            // When personalized ads are disabled, the AdMob network extras carry npa=1 to ask for
            // non-personalized ads. They must be added before the request is built.
            if (!StarkConsentSupport.isPersonalizedAdEnable()) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }

            adLoader.loadAd(adRequestBuilder.build());
            // The time is recorded when the request is issued, not when it answers, so failed and
            // pending loads also start the interval.
            AdmobSourceHelper.setSourceLoadTime();
        }

        @Override
        public BaseStaticNativeAd<UnifiedNativeAd> onStarkAdSucceed(UnifiedNativeAd nativeAd) {
            // Kept on the loader so the AdListener callbacks can reach it; each successful load
            // replaces the previous wrapper.
            admobStaticNativeAd = new AdmobStaticNativeAd(mContext, this, nativeAd);
            return admobStaticNativeAd;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public String onParseJsonParameter(String unitId) throws JSONException {
            return super.onParseJsonParameter(unitId);
        }

        @Override
        public void onStarkAdDestroy() {

        }
    }

    static class AdmobStaticNativeAd extends BaseStaticNativeAd<UnifiedNativeAd> {
        /**
         * True when onPrepare got no click views; setUnifiedNativeAdData then registers all four
         * asset views.
         */
        private boolean isCheckView = false;
        /**
         * Element types of the caller's click views that were found in the view holder's element
         * map; built by isCheckValidClickView.
         */
        private HashSet<AdElementType> validViewMap;
        private UnifiedNativeAd admobNative;

        public AdmobStaticNativeAd(Context context, AbstractNativeAdLoader<UnifiedNativeAd> nativeAdLoader, UnifiedNativeAd admobNative) {
            super(context, nativeAdLoader, admobNative);
            this.admobNative = admobNative;

        }

        @Override
        protected void onPrepare(@NonNull NativeStaticViewHolder view, @NonNull List<? extends View> clickViews) {
            try {
                if (clickViews != null && !clickViews.isEmpty()) {
                    // The raw cast lets the List<? extends View> be passed where List<View> is
                    // expected.
                    isCheckValidClickView(view.getAdElementViewMap(), (List) clickViews);
                } else {
                    isCheckView = true;
                }
                View mMainViews = view.getMainView();
                // Only a ViewGroup main view gets wrapped; any other main view is left untouched
                // and nothing is registered with the SDK.
                if (mMainViews != null && mMainViews instanceof ViewGroup) {
                    ViewGroup mContainerAdView = (ViewGroup) mMainViews;
                    View adView;
                    // The first child is treated as the ad layout. An empty container gives null
                    // here, and the resulting exception is caught and logged below.
                    adView = mContainerAdView.getChildAt(0); //获得广告的view
                    UnifiedNativeAdView unifiedNativeAdView = new UnifiedNativeAdView(getContext());  //container就是你的AdMob容器
                    unifiedNativeAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    // The layout must leave its old parent before addView below, because a View
                    // can have only one parent and addView would throw otherwise.
                    mContainerAdView.removeView(adView);
                    //将封装好的view加入到容器中并建立点击响应   必须步骤
                    adView.setTag("9002");
                    unifiedNativeAdView.setTag("8002");
                    unifiedNativeAdView.addView(adView);
                    // The wrapper is appended to the container in place of the removed layout.
                    mContainerAdView.addView(unifiedNativeAdView);
                    //关联各个view组件到广告内容

                    if (view.getMediaView() != null) {
                        MediaView mediaView = new MediaView(getContext());
                        mediaView.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                        view.getMediaView().addMediaView(mediaView, view, null);
                        unifiedNativeAdView.setMediaView(mediaView);
                    }

                    if (view.getAdIconView() != null) {
                        // The icon is loaded from the icon URL that setContentNative stored.
                        view.getAdIconView().addAIconView(view, getIconImageUrl());
                    }
                    // Asset views are registered before setNativeAd, which must come last so the
                    // SDK binds the ad to the views already set.
                    setUnifiedNativeAdData(view, unifiedNativeAdView);

                    unifiedNativeAdView.setNativeAd(admobNative);
                }
            } catch (Exception e) {
                // Any failure while binding is only logged, so the ad stays displayed but unbound.
                Log.e(TAG, "onPrepare failed, native ad views not bound", e);
            }
        }

        @Override
        public void setContentNative(UnifiedNativeAd nativeAd) {
            // Defaults to an empty string if the getter throws. A null call to action becomes the
            // text "null" through String.valueOf, and the body is treated the same way.
            String adCallToAction = "";
            try {
                adCallToAction = String.valueOf(nativeAd.getCallToAction());
            } catch (Exception e) {

            }
            String adBody = String.valueOf(nativeAd.getBody());
            String adTitle = nativeAd.getHeadline().toString();
            List<NativeAd.Image> mImageList = nativeAd.getImages();
            NativeAd.Image icon = nativeAd.getIcon();
            // Uses the first image's URI. The result is null if the list is null or empty, or if
            // its first entry or that entry's URI is null.
            String mainImageUrl = (mImageList == null || mImageList.size() <= 0 ||
                    mImageList.get(0) == null || mImageList.get(0).getUri() == null) ? null : mImageList.get(0).getUri().toString();
            String iconUrl = icon == null || icon.getUri() == null ? null : icon.getUri().toString();

            // Marked as native, not banner, when stored into the base content.
            BaseStaticNativeAd.NativeContentBuilder.Companion.Builder(this)
                    .setText(adBody)
                    .setCallToAction(adCallToAction)
                    .setTitle(adTitle)
                    .setIconImageUrl(iconUrl)
                    .setMainImageUrl(mainImageUrl)
                    .setBanner(false)
                    .setNative(true)
                    .build();
        }

        /**
         * 私有方法，供prepare方法调用
         */
        private void setUnifiedNativeAdData(@NonNull NativeStaticViewHolder viewHolder,
                                            UnifiedNativeAdView unifiedNativeAdView) {
            // Selective registration happens only when click views were given and some of them
            // matched. For example, click views for title and call to action register only the
            // headline and call-to-action views. If nothing matched, or if the element map was
            // empty so the set was never built, all four views are registered.
            if (!isCheckView && validViewMap != null && !validViewMap.isEmpty()) {
                if (validViewMap.contains(AdElementType.TITLE)) {
                    unifiedNativeAdView.setHeadlineView(viewHolder.getTitleView());
                }
                if (validViewMap.contains(AdElementType.TEXT)) {
                    unifiedNativeAdView.setBodyView(viewHolder.getTextView());
                }
                if (validViewMap.contains(AdElementType.CALL_TO_ACTION)) {
                    unifiedNativeAdView.setCallToActionView(viewHolder.getCallToActionView());
                }
                if (validViewMap.contains(AdElementType.ICON_IMAGE)) {
                    unifiedNativeAdView.setIconView(viewHolder.getAdIconView());
                }
            } else {
                unifiedNativeAdView.setHeadlineView(viewHolder.getTitleView());
                unifiedNativeAdView.setBodyView(viewHolder.getTextView());
                unifiedNativeAdView.setCallToActionView(viewHolder.getCallToActionView());
                unifiedNativeAdView.setIconView(viewHolder.getAdIconView());
            }
        }

        /**
         * Looks up each click view's id in the holder's element map and collects the element types
         * it finds. NativeMediaView and plain views are looked up, while other ViewGroups are
         * skipped. An empty map returns false before the set is created.
         */
        private boolean isCheckValidClickView(HashMap<Integer, NativeStaticViewHolder.Companion.AdElementEntry> adElementViewMap, List<View> clickViews) {
            if (adElementViewMap.isEmpty()) {
                return false;
            }
            // A new set on each call, so repeated prepares do not accumulate types from earlier
            // click views.
            validViewMap = new HashSet<>();
            for (View view : clickViews) {
                // Tested before ViewGroup, so a NativeMediaView is looked up even if it is also a
                // ViewGroup.
                if (view instanceof NativeMediaView) {
                    NativeStaticViewHolder.Companion.AdElementEntry adElementEntry = adElementViewMap.get(view.getId());
                    if (adElementEntry != null) {
                        validViewMap.add(adElementEntry.getAdElementType());
                    }
                } else if (view instanceof ViewGroup) {
                    // other view groups are skipped
                } else {
                    NativeStaticViewHolder.Companion.AdElementEntry adElementEntry = adElementViewMap.get(view.getId());
                    if (adElementEntry != null) {
                        validViewMap.add(adElementEntry.getAdElementType());
                    }
                }
            }
            return !validViewMap.isEmpty();
        }

        @Override
        protected void onDestroy() {
            if (admobNative != null) {
                // Releases the SDK's native ad when the wrapper is destroyed.
                admobNative.destroy();
            }
        }
    }

    @Override
    public String getSourceParseTag() {
        return "ab";
    }

    @Override
    public String getSourceTag() {
        return "ab";
    }

}
