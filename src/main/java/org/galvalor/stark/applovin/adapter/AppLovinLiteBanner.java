/*
 * Serves an AppLovin 320x50 banner view through the Stark native-ad pipeline. loadAd starts an
 * AppLovinBannerAdLoader, whose onStarkAdLoad applies consent, creates an AppLovinAdView for the
 * placement's zone, registers listeners and requests an ad. On success the view itself is passed
 * to succeed and wrapped in an AppLovinStaticBannerAd. That wrapper moves the banner into the
 * caller's ad-choice FrameLayout in onPrepare and reports impressions through an ImpressionTracker
 * watching that layout. It also receives clicks that the loader's click listener forwards through
 * the shared appLovinStaticBannerAd field.
 */
package org.galvalor.stark.applovin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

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

public class AppLovinLiteBanner extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {
    private final static boolean DEBUG = false;
    private static final String TAG = "Stark.AppLovinLiteBanner";

    @Override
    public void init(Context context) {
        super.init(context);
        AppLovinSdk.initializeSdk(context);
    }

    @Override
    public boolean isSupport() {
        try {
            if (Class.forName("com.applovin.adview.AppLovinAdView") != null) {
                return true;
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter nativeRequestParameter, CustomEventNativeListener customEventBannerAdListener) throws JSONException {
        // The loader is built with the global Stark context rather than the context argument, and
        // no reference to it is kept here, so destroy has nothing to release.
        new AppLovinBannerAdLoader(StarkGlobalParameter.getStarkContext(), nativeRequestParameter, customEventBannerAdListener).load();
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getSourceParseTag() {
        return "aln";
    }

    @Override
    public String getSourceTag() {
        return "al";
    }

    static class AppLovinBannerAdLoader extends AbstractNativeAdLoader<AppLovinAdView> {
        private Context mContext;
        private AppLovinAdView mAdView;
        private AppLovinStaticBannerAd appLovinStaticBannerAd;

        public AppLovinBannerAdLoader(Context context, NativeRequestParameter requestParameter, CustomEventNativeListener customEventNativeListener) {
            super(context, requestParameter, customEventNativeListener);
            mContext = context;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_BANNER_320X50;
        }

        @Override
        public void onStarkAdLoad() {
            AppLovinPrivacySettings.setHasUserConsent(StarkConsentSupport.isPersonalizedAdEnable(), mContext);
            // The request's placement id doubles as the AppLovin zone id.
            String zoneId = getPlacementId();

            mAdView = new AppLovinAdView(AppLovinAdSize.BANNER, zoneId, mContext);

            // Listeners are registered before loadNextAd so a load result cannot arrive without a
            // handler.
            setAdListener(mAdView);
            mAdView.loadNextAd();
        }

        @Override
        public BaseStaticNativeAd<AppLovinAdView> onStarkAdSucceed(AppLovinAdView appLovinAdView) {
            // Stored in a field so the click listener can forward clicks to the same wrapper the
            // caller received.
            appLovinStaticBannerAd = new AppLovinStaticBannerAd(StarkGlobalParameter.getStarkContext(), this, appLovinAdView);
            return appLovinStaticBannerAd;
        }

        @Override
        public void onStarkAdDestroy() {
            // Releases the AppLovin view created in onStarkAdLoad; it is null only if no load has
            // started.
            if (mAdView != null) {
                mAdView.destroy();
            }
        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }


        void setAdListener(AppLovinAdView appLovinAdView) {
            appLovinAdView.setAdLoadListener(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    // Reports the view, not the received AppLovinAd, because the banner is shown
                    // by placing the view itself; onStarkAdSucceed wraps it.
                    AppLovinBannerAdLoader.this.succeed(mAdView);
                }

                @Override
                public void failedToReceiveAd(int i) {
                    AdErrorCode newStarkErrorCode;
                    // SDK codes map as follows: 204 to no fill, -103 and -400 to connection error,
                    // -500 to timeout, anything else to unspecified.
                    switch (i) {
                        case 204:
                            newStarkErrorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case -103:
                            newStarkErrorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case -400:
                            newStarkErrorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case -500:
                            newStarkErrorCode = AdErrorCode.NETWORK_TIMEOUT;
                            break;
                        default:
                            newStarkErrorCode = AdErrorCode.UNSPECIFIED;
                            break;
                    }
                    fail(newStarkErrorCode);
                }
            });

            // Display callbacks are ignored; impressions are reported through the
            // ImpressionTracker instead.
            appLovinAdView.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                }
            });

            appLovinAdView.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    // Null until onStarkAdSucceed has run, so a click that arrives before the
                    // wrapper exists is dropped.
                    if (appLovinStaticBannerAd != null) {
                        appLovinStaticBannerAd.notifyAdClicked();
                    }
                }
            });
        }

    }

    /**
     * Hosts the loaded banner view inside the caller's layout and acts as its own impression
     * target.
     */
    static class AppLovinStaticBannerAd extends BaseStaticNativeAd<AppLovinAdView> implements ImpressionInterface {

        private AppLovinAdView mAdView;
        private ViewGroup container;
        private ImpressionTracker mImpressionTracker;

        public AppLovinStaticBannerAd(Context mContext, AbstractNativeAdLoader<AppLovinAdView> adLoader, AppLovinAdView adView) {
            super(mContext, adLoader, adView);
            this.mAdView = adView;
        }

        @Override
        protected void onPrepare(NativeStaticViewHolder viewHolder, List<? extends View> clickableViews) {
            try {
                // The banner is attached only when the ad-choice group is a FrameLayout; otherwise
                // nothing is shown and container stays unset.
                if (viewHolder.getAdChoiceViewGroup() != null && viewHolder.getAdChoiceViewGroup() instanceof FrameLayout) {
                    container = viewHolder.getAdChoiceViewGroup();
                    // After removeAllViews the child count is zero, so the next check reduces to
                    // mAdView being non-null.
                    container.removeAllViews();
                    if (container.getChildCount() == 0 && mAdView != null) {
                        // A View can have only one parent, and addView throws if it already has
                        // one, so the banner is detached first. This empties the whole previous
                        // parent, not just the banner.
                        ViewGroup p = ((ViewGroup) mAdView.getParent());
                        if (p != null) {
                            p.removeAllViews();
                        }
                        container.addView(mAdView);
                    }
                }
            } catch (Exception e) {
                // Failures are logged and swallowed, leaving the banner unattached.
                Log.e(TAG, "onPrepare failed, banner not attached", e);
            }
        }

        @Override
        public int getImpressionMinPercentageViewed() {
            // Both thresholds handed to the tracker, minimum visible percentage and minimum time,
            // are 0.
            return 0;
        }

        @Override
        public int getImpressionMinTimeViewed() {
            return 0;
        }

        @Override
        public boolean isImpressionRecorded() {
            // No recorded flag is kept: this always reports false, and setImpressionRecorded does
            // nothing.
            return false;
        }

        @Override
        public void setImpressionRecorded() {
        }

        @Override
        public void onSupplementImpressionTracker(@NonNull NativeStaticViewHolder viewHolder, List<? extends View> impressionViews) {
            // Without a main view there is nothing to anchor the tracker, so tracking is skipped.
            if (viewHolder.getMainView() == null) {
                return;
            }

            // The tracker is created once per wrapper and reused on later calls until onDestroy
            // clears it.
            if (mImpressionTracker == null) {
                mImpressionTracker = new ImpressionTracker(viewHolder.getMainView());
            }

            if (viewHolder.getAdChoiceViewGroup() != null) {
                // The ad-choice group is tracked because onPrepare places the banner view there;
                // the passed impressionViews are not used.
                mImpressionTracker.addView(viewHolder.getAdChoiceViewGroup(), this);
            }
        }

        @Override
        protected void onDestroy() {
            // Nulling after clear lets a later onSupplementImpressionTracker build a fresh
            // tracker.
            if (mImpressionTracker != null) {
                mImpressionTracker.clear();
                mImpressionTracker = null;
            }
        }

        @Override
        public void clear(View view) {
            super.clear(view);
            // A ViewGroup argument is emptied itself; otherwise the container set by onPrepare is
            // emptied, which removes the banner.
            if (view != null && view instanceof ViewGroup) {
                ((ViewGroup) view).removeAllViews();
            } else if (container != null) {
                container.removeAllViews();
            }
        }

        @Override
        public void setContentNative(AppLovinAdView nativeAd) {
            // Configures this wrapper as a banner rather than a native ad; the passed view is not
            // read.
            NativeContentBuilder.Companion.Builder(this)
                    .setBanner(true)
                    .setNative(false)
                    .build();
        }

        @Override
        public void recordImpression(View mainImageView) {
            // ImpressionInterface callback that forwards the impression to notifyAdImpressed.
            notifyAdImpressed();
        }
    }
}
