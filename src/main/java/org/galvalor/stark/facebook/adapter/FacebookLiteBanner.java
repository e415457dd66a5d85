/*
 * Serves Audience Network 320x50 banners through the Stark native-ad contract. FacebookLiteBanner
 * keeps one FacebookAdLoader for its whole lifetime; each load passes two FbSourceHelper gates,
 * builds a new AdView and, on success, wraps it in a FacebookStaticBannerAd whose setContentNative
 * marks it as a banner. The wrapper places the AdView into the holder's ad-choice FrameLayout
 * during onPrepare, and the loader routes click and impression callbacks to its latest wrapper.
 * Destruction is split so that an AdView held by a wrapper is destroyed by that wrapper, and one
 * no wrapper holds is destroyed by the loader.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.facebook.opt.FbSourceHelper;
import org.galvalor.stark.openapi.StarkAdType;

public class FacebookLiteBanner extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {
    public static final boolean DEBUG = false;
    public static final String TAG = "Stark.FacebookLiteBanner";
    /**
     * Created on the first loadAd and reused afterwards, so the context, parameter and listener
     * passed to later calls are ignored.
     */
    private FacebookAdLoader facebookAdLoader;

    @Override
    public void destroy() {
        if (facebookAdLoader != null) {
            facebookAdLoader.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // A missing class makes forName throw ClassNotFoundException, which returns false.
            if (Class.forName("com.facebook.ads.AdView") != null) {
                return true;
            }
        } catch (Exception fallthrough) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter parameter, CustomEventNativeListener customEventNativeListener) throws JSONException {

        if (facebookAdLoader == null) {
            facebookAdLoader = new FacebookAdLoader(context, parameter, customEventNativeListener);
        }
        facebookAdLoader.load();
    }

    @Override
    public String getSourceParseTag() {
        return "anln";
    }

    @Override
    public String getSourceTag() {
        // Shares the source tag "an" with FacebookInterstitial; the parse tag "anln" differs from
        // that adapter's "an1".
        return "an";
    }

    /**
     * Wraps one loaded AdView and keeps it so onPrepare can attach it and onDestroy can release
     * it; the loader compares its own view against this one to avoid destroying the same view
     * twice.
     */
    static class  FacebookStaticBannerAd extends BaseStaticNativeAd<AdView> {
        private AdView adView;

        private ViewGroup container;

        public FacebookStaticBannerAd(Context context, AbstractNativeAdLoader<AdView> abstractNativeAdLoader, AdView adView) {
            super(context, abstractNativeAdLoader, adView);
            this.adView = adView;
        }

        @Override
        protected void onPrepare(NativeStaticViewHolder nativeViewHolder, List<? extends View> list) {
            try {
                if (nativeViewHolder != null) {
                    // Nothing is attached unless the holder's ad-choice group is a FrameLayout,
                    // and any exception during attachment is swallowed.
                    if (nativeViewHolder.getAdChoiceViewGroup() instanceof FrameLayout) {
                        container = nativeViewHolder.getAdChoiceViewGroup();
                        // Cleared first so the container holds only this banner, even when it is
                        // reused.
                        container.removeAllViews();
                        if (adView != null) {
                            // A View can have only one parent, so an AdView still attached
                            // elsewhere is detached first; removeAllViews clears every child of
                            // that old parent, not only the banner.
                            ViewParent adViewParent = adView.getParent();
                            if (adViewParent != null && (adViewParent instanceof ViewGroup)) {
                                ViewGroup adViewGroup = (ViewGroup) adViewParent;
                                adViewGroup.removeAllViews();
                            }
                            container.addView(adView);
                        }
                    }
                }
            } catch (Exception fallthrough) {
            }
        }

        @Override
        protected void onDestroy() {
            if (adView != null) {
                adView.destroy();
            }
        }


        @Override
        public void setContentNative(AdView adView) {
            // The adView argument is not read; the builder only marks this ad as a banner and not
            // as a native ad.
            BaseStaticNativeAd.NativeContentBuilder.Companion.Builder(this)
                    .setBanner(true)
                    .setNative(false)
                    .build();
        }
    }

    static class FacebookAdLoader extends AbstractNativeAdLoader<AdView> {
        private AdView adView;

        /**
         * The wrapper from the latest successful load; after a later load builds a new AdView it
         * still holds the earlier view, and the destroy checks use that difference.
         */
        private FacebookStaticBannerAd facebookStaticBannerAd;

        private Context mContext;

        public FacebookAdLoader(Context context, NativeRequestParameter nativeRequestParameter, CustomEventNativeListener customEventNativeListener) {
            super(context, nativeRequestParameter, customEventNativeListener);
            mContext = context;
        }

        @Override
        public BaseStaticNativeAd<AdView> onStarkAdSucceed(AdView adView) {
            // A new wrapper is made for each success and stored so click and impression callbacks
            // reach it.
            facebookStaticBannerAd = new FacebookStaticBannerAd(mContext, this, adView);
            return facebookStaticBannerAd;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_BANNER_320X50;
        }

        @Override
        public void onStarkAdDestroy() {
            // The wrapper from a successful load is destroyed here, as is an unwrapped banner.
            if (facebookStaticBannerAd != null) {
                facebookStaticBannerAd.onDestroy();
            }
            // Skipped when the wrapper holds this same view, because its onDestroy above already
            // destroyed it. Example: after one successful load the wrapper's view is adView, so
            // only the wrapper destroys it; once a newer AdView exists but has not been wrapped,
            // the two differ and this line destroys the newer one as well.
            if (adView != null && (facebookStaticBannerAd == null || facebookStaticBannerAd.adView != adView)) {
                adView.destroy();
            }
        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public  void onStarkAdLoad() {
            if (!FbSourceHelper.isOverTooFrequentProtection()) {
                fail(AdErrorCode.SOURCE_IN_TOO_FREQUENT_PROTECTION);
                return;
            }
            if (!FbSourceHelper.isOverLoadIntervalLimit()) {
                fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                return;
            }
            // An earlier AdView that no wrapper holds is destroyed before it is replaced; one held
            // by the wrapper is left for the wrapper to release.
            if (adView != null && (facebookStaticBannerAd == null || facebookStaticBannerAd.adView != adView)) {
                adView.destroy();
            }
            // The banner size constant matches the 320x50 style reported by onStarkAdStyle.
            adView = new AdView(mContext, getPlacementId(), AdSize.BANNER_HEIGHT_50);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // The failed view is destroyed before the error is reported.
                    if (adView != null) {
                        adView.destroy();
                    }
                    AdErrorCode adErrorCode = AdErrorCode.UNSPECIFIED;
                    int errorCode = adError.getErrorCode();
                    // 1000, 1001 and 1002 map directly, with 1002 also recorded in FbSourceHelper;
                    // other codes reach the inner switch, where 2000 and 2001 are mapped and
                    // anything else fails with UNSPECIFIED and returns early. For example, 2001
                    // becomes INTERNAL_ERROR, while 1500 stays UNSPECIFIED.
                    switch (errorCode) {
                        case 1000:
                            adErrorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case 1001:
                            adErrorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case 1002:
                            adErrorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            FbSourceHelper.setLoadedTooFrequently();
                            break;
                        default:
                            switch (errorCode) {
                                case 2000:
                                    adErrorCode = AdErrorCode.SERVER_ERROR;
                                    break;
                                case 2001:
                                    adErrorCode = AdErrorCode.INTERNAL_ERROR;
                                    break;
                                default:
                                    fail(adErrorCode);
                                    return;
                            }
                    }
                    fail(adErrorCode);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // succeed receives the raw AdView, which onStarkAdSucceed then wraps.
                    if (adView != null) {
                        succeed(adView);
                    }

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Clicks and impressions are forwarded only once a wrapper exists, that is,
                    // after at least one successful load.
                    if (facebookStaticBannerAd != null) {
                        facebookStaticBannerAd.notifyAdClicked();
                    }

                }


                @Override
                public void onLoggingImpression(Ad ad) {
                    if (facebookStaticBannerAd != null) {
                        facebookStaticBannerAd.notifyAdImpressed();
                    }
                }
            });
            adView.loadAd();
            // The load time is recorded right after the request is issued, whatever its outcome;
            // loads stopped by the gates above record nothing.
            FbSourceHelper.setSourceLoadTime();
        }
    }
}
