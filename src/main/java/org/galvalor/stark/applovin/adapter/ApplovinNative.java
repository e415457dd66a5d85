/*
 * Adapts a native ad loaded through the AppLovin helper API to the Stark native-ad framework.
 * loadAd builds a SingleApplovinNativeLoader whose onStarkAdLoad requests one ad for the placement
 * id and reports either the ad or a mapped AdErrorCode. onStarkAdSucceed wraps a delivered ad in
 * ApplovinStaticNativeAd. That wrapper copies the ad's text, call to action, title, icon and
 * banner URL into Stark content, fills the media view with the banner image, counts impressions
 * through an ImpressionTracker and opens the ad's click URL on click. The adapter keeps no
 * reference to the loader, so its destroy has nothing to release.
 */
package org.galvalor.stark.applovin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.applovin.api.AdError;
import com.applovin.api.AdEventHandler;
import com.applovin.api.AppLovinHelper;
import com.applovin.api.entity.AppLovinAd;

import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.core.natives.impression.ImpressionInterface;
import org.galvalor.stark.core.natives.impression.ImpressionTracker;
import org.galvalor.stark.openapi.NativeImageHelper;
import org.galvalor.stark.openapi.StarkAdType;

public class ApplovinNative extends
        BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {

    private static final boolean DEBUG = false;

    protected static final String TAG = "Stark.ApplovinNative";

    @Override
    public void destroy() {
    }

    @Override
    public boolean isSupport() {
        try {
            // Support depends on whether the AppLovin native ad entity class loads; any Throwable
            // gives false.
            Class aClass = Class.forName("com.applovin.api.entity.AppLovinAd");
            if (aClass != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter adRequestParameter,
                          CustomEventNativeListener customEventNativeListener) throws JSONException {
        // A new loader is created per request and held only in this local variable, unlike the
        // reward adapter, which keeps its wrapper in a field.
        SingleApplovinNativeLoader applovinStaticNativeAdsLoader = new SingleApplovinNativeLoader(context,
                adRequestParameter, customEventNativeListener);
        applovinStaticNativeAdsLoader.load();
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public String getSourceParseTag() {
        return "al";
    }

    @Override
    public String getSourceTag() {
        return "al";
    }

    static class SingleApplovinNativeLoader extends
            AbstractNativeAdLoader<AppLovinAd> {
        private Context mContext;
        /**
         * One helper per loader; onStarkAdLoad uses it for the single native request.
         */
        private AppLovinHelper mAppLovinHelper;
        private ApplovinStaticNativeAd applovinStaticNativeAd;

        public SingleApplovinNativeLoader(Context context, NativeRequestParameter nativeRequestParameter,
                                          CustomEventNativeListener customEventNativeListener) {
            super(context, nativeRequestParameter, customEventNativeListener);
            mContext = context;
            mAppLovinHelper = new AppLovinHelper();

        }


        @Override
        public BaseStaticNativeAd<AppLovinAd> onStarkAdSucceed(AppLovinAd ad) {
            // Keeps the latest wrapped ad in a field; each success replaces it.
            applovinStaticNativeAd = new ApplovinStaticNativeAd(mContext, this, ad);
            return applovinStaticNativeAd;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_NATIVE;
        }


        @Override
        public void onStarkAdDestroy() {
        }


        @Override
        public String onParseJsonParameter(String params) throws JSONException {
            return super.onParseJsonParameter(params);

        }

        @Override
        public void onStarkAdLoad() {
            AppLovinHelper.AdCallback adCallback = new AppLovinHelper.AdCallback() {
                public void onAdLoaded(AppLovinAd ad) {
                    // A load that completes with a null ad is reported as no fill rather than as a
                    // success.
                    if (ad != null) {
                        succeed(ad);
                    }else{
                        fail(AdErrorCode.NETWORK_NO_FILL);
                    }
                }

                public void onAdFailed(AdError error) {
                    // Helper error codes map as follows: 10 to CONNECTION_ERROR, 12 to
                    // NETWORK_INVALID_PARAMETER, 13 and 15 both to NETWORK_RETURN_NULL_RESULT, and
                    // 14 to NETWORK_NO_FILL. Code 11 and any other value, for example 16, fall
                    // back to UNSPECIFIED.
                    AdErrorCode errorCode = AdErrorCode.UNSPECIFIED;
                    switch (error.getErrorCode()) {
                        case 10:
                            errorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case 11:
                            errorCode = AdErrorCode.UNSPECIFIED;
                            break;
                        case 12:
                            errorCode = AdErrorCode.NETWORK_INVALID_PARAMETER;
                            break;
                        case 13:
                            errorCode = AdErrorCode.NETWORK_RETURN_NULL_RESULT;
                            break;
                        case 14:
                            errorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case 15:
                            errorCode = AdErrorCode.NETWORK_RETURN_NULL_RESULT;
                            break;
                        default:
                            errorCode = AdErrorCode.UNSPECIFIED;
                            break;
                    }
                    fail(errorCode);
                }
            };
            // Requests exactly one ad for the loader's placement id; the callback above is the
            // only path to succeed or fail.
            mAppLovinHelper.loadAd(mContext, getPlacementId(), adCallback);

        }
    }

    static class ApplovinStaticNativeAd extends BaseStaticNativeAd<AppLovinAd> implements ImpressionInterface {
        private ImpressionTracker mImpressionTracker;
        /**
         * Kept so handleClick can read the click URL of the wrapped ad.
         */
        private AppLovinAd appLovinAd;

        public ApplovinStaticNativeAd(Context context, AbstractNativeAdLoader<AppLovinAd> loader, AppLovinAd ad) {
            super(context, loader, ad);
            appLovinAd = ad;
        }

        @Override
        public void setContentNative(AppLovinAd ad) {
            String callToAction = ad.getCallToAction();
            String content = ad.getText();
            String title = ad.getTitle();
            String iconImageUrl = ad.getIconUrl();
            String imageUrl = ad.getBannerUrl();
            // The content is flagged as native list content and not as a banner, while the banner
            // URL still serves as the main image.
            boolean isBannerImageUrl = false;
            boolean isListImageUrl = true;
            NativeContentBuilder.Companion.Builder(this)
                    .setText(content)
                    .setCallToAction(callToAction)
                    .setTitle(title)
                    .setIconImageUrl(iconImageUrl)
                    .setMainImageUrl(imageUrl)
                    .setBanner(isBannerImageUrl).setNative(isListImageUrl).build();
        }


        @Override
        protected void onPrepare(NativeStaticViewHolder nativeViewHolder, List<? extends View> clickableViews) {
            // Registers this ad with the click handler for the whole main view, when a handler
            // exists.
            if (getNativeClickHandler() != null) {
                getNativeClickHandler().setOnClickListener(nativeViewHolder.getMainView(), this);
            }

            if (nativeViewHolder.getMediaView() != null) {
                // Earlier content is removed so a reused media view holds exactly one ImageView,
                // sized to fill its parent and center-cropped.
                nativeViewHolder.getMediaView().removeAllViews();
                ImageView mediaView = new ImageView(nativeViewHolder.getMediaView().getContext());
                mediaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mediaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                nativeViewHolder.getMediaView().addView(mediaView);
                // Without a main image URL the ImageView stays empty.
                if (getMainImageUrl() != null) {
                    NativeImageHelper.loadImage(mediaView, getMainImageUrl());
                }
            }
        }

        @Override
        public void onClear(View nativeView) {
            // Clearing keeps the tracker object, so a later onSupplementImpressionTracker reuses
            // it instead of creating another.
            if (mImpressionTracker != null) {
                mImpressionTracker.clear();
            }
        }

        @Override
        protected void onDestroy() {
            // Destroy clears the tracker the same way as onClear and also keeps the reference.
            if (mImpressionTracker != null) {
                mImpressionTracker.clear();
            }
        }

        @Override
        public void onSupplementImpressionTracker(NativeStaticViewHolder nativeViewHolder, List<? extends View> clickableViews) {
            // The tracker is created once, bound to the first main view it is given.
            if (mImpressionTracker == null) {
                mImpressionTracker = new ImpressionTracker(nativeViewHolder.getMainView());
            }

            // The main view is tracked when a media view exists; otherwise the title view is
            // tracked.
            if (nativeViewHolder.getMediaView() != null) {
                mImpressionTracker.addView(nativeViewHolder.getMainView(), this);
            } else {
                mImpressionTracker.addView(nativeViewHolder.getTitleView(), this);
            }
        }

        @Override
        public void recordImpression(View nativeView) {
            // Each recorded impression is passed straight to Stark; this class keeps no recorded
            // flag of its own.
            notifyAdImpressed();
        }

        @Override
        public void handleClick(View view) {
            super.handleClick(view);
            // The base click handling runs first. The click URL is opened and a click notified
            // only when the ad has a non-empty URL, so an ad without one reports no click from
            // here.
            if (appLovinAd != null && !TextUtils.isEmpty(appLovinAd.getClickUrl())) {
                String clickUrl = appLovinAd.getClickUrl();
                AdEventHandler.handleClick(getContext(), clickUrl);
                notifyAdClicked();
            }
        }


        @Override
        public boolean isImpressionRecorded() {
            // Always false, and setImpressionRecorded below stores nothing.
            return false;
        }

        @Override
        public int getImpressionMinTimeViewed() {
            // Zero is returned for both the minimum viewing time and the minimum visible
            // percentage.
            return 0;
        }

        @Override
        public int getImpressionMinPercentageViewed() {
            return 0;
        }

        @Override
        public void setImpressionRecorded() {
        }
    }

}
