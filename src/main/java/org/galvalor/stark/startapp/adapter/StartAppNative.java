/*
 * Adapts StartApp native ads to the Stark native pipeline. init posts a main-thread message that
 * starts StartAppSDK with an app id from manifest meta-data, and loadAd creates a
 * StartAppNativeLoader and calls load. The loader records consent and requests a StartAppNativeAd
 * with default preferences. On receipt it passes that ad to succeed, and onStarkAdSucceed wraps it
 * in a StartAppStaticNativeAd. The wrapper copies title, text, images and rating from the first
 * returned NativeAdDetails in setContentNative. In onPrepare it fills the holder's icon and media
 * views and registers that same first entry for interaction.
 */
package org.galvalor.stark.startapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.openapi.NativeImageHelper;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

public class StartAppNative extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {
    private static final String APP_ID = "startapp_api_appid";
    public static final int START_APP_INIT = 1;
    private static final String TAG = "Stark.StartAppNative";
    private static final boolean DEBUG = false;

    private Context mContext;
    private StartAppNativeLoader mStartAppNativeLoader;

    /**
     * Uses the main looper, so SDK init runs on the UI thread after init has returned.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == START_APP_INIT) {
                initStartApp();
            }
        }
    };

    /**
     * Any Throwable from the meta-data lookup or from init is swallowed without logging, and the
     * SDK stays uninitialised.
     */
    private void initStartApp() {
        try {
            String appid = AppUtils.getMetaDataInt(mContext, APP_ID).toString();
            StartAppSDK.init(mContext, appid, DEBUG);
        } catch (Throwable e) {
        }
    }

    @Override
    public void init(final Context context) {
        super.init(context);
        this.mContext = context;
        // mContext must be assigned before the message is sent, because the handler reads it.
        mHandler.sendEmptyMessage(START_APP_INIT);
    }

    @Override
    public void destroy() {
        if (mStartAppNativeLoader != null) {
            mStartAppNativeLoader.destroy();
        }

    }

    @Override
    public boolean isSupport() {
        try {
            // Class.forName throws rather than returning null when the class is absent, so this is
            // true only when the class loads.
            if (Class.forName("com.startapp.android.publish.ads.nativead.StartAppNativeAd") != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter nativeRequestParameter, CustomEventNativeListener customEventNativeListener) throws JSONException {
        mStartAppNativeLoader = new StartAppNativeLoader(context, nativeRequestParameter, customEventNativeListener);
        mStartAppNativeLoader.load();
    }

    @Override
    public String getSourceParseTag() {
        // This adapter uses sa for both the parse tag and the source tag.
        return "sa";
    }

    @Override
    public String getSourceTag() {
        return "sa";
    }

    static class StartAppStaticNativeAd extends BaseStaticNativeAd<StartAppNativeAd> {

        private StartAppNativeAd startAppNativeAd;

        public StartAppStaticNativeAd(Context context, AbstractNativeAdLoader<StartAppNativeAd> loader, StartAppNativeAd startAppNativeAd) {
            super(context, loader, startAppNativeAd);
            this.startAppNativeAd = startAppNativeAd;
        }

        @Override
        protected void onPrepare(NativeStaticViewHolder viewHolder, List<? extends View> clickViewList) {
            // The icon view receives the holder and the icon URL, which setContentNative took from
            // the secondary image URL.
            if (viewHolder.getAdIconView() != null) {
                viewHolder.getAdIconView().addAIconView(viewHolder, getIconImageUrl());
            }

            if (viewHolder.getMediaView() != null) {
                // The media view is cleared each time so repeated prepares do not stack images. A
                // new center-cropped ImageView then fills it. The main image is loaded only when
                // its URL is non-null; otherwise the view stays empty.
                viewHolder.getMediaView().removeAllViews();
                ImageView imageView = new ImageView(viewHolder.getMediaView().getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                viewHolder.getMediaView().addView(imageView);

                if (getMainImageUrl() != null) {
                    NativeImageHelper.loadImage(imageView, getMainImageUrl());
                }
            }
            // Only the first NativeAdDetails is used. For example, if three ads come back, index 0
            // is registered and indexes 1 and 2 are ignored.
            if (startAppNativeAd != null && startAppNativeAd.getNativeAds().size() > 0) {
                NativeAdDetails nativeAds = startAppNativeAd.getNativeAds().get(0);

                if (nativeAds != null) {
                    // A non-empty caller list limits registration to those views together with the
                    // main view; otherwise the main view alone is registered. The cast to
                    // List<View> is unchecked.
                    if (clickViewList != null && clickViewList.size() > 0) {
                        nativeAds.registerViewForInteraction(viewHolder.getMainView(), (List<View>) clickViewList);
                    } else {
                        nativeAds.registerViewForInteraction(viewHolder.getMainView());
                    }
                }
            }
        }

        /**
         * Holds nothing to release; the loader's onStarkAdDestroy calls this.
         */
        @Override
        protected void onDestroy() {

        }

        @Override
        public void setContentNative(StartAppNativeAd startAppNativeAd) {
            // Content comes only from the first entry, and a null or empty list leaves every field
            // unset. The rating is widened to double for the builder.
            ArrayList<NativeAdDetails> nativeAdDetails = startAppNativeAd.getNativeAds();

            if (nativeAdDetails != null && nativeAdDetails.size() > 0) {
                NativeAdDetails NativeAdDetails = nativeAdDetails.get(0);
                if (NativeAdDetails != null) {
                    NativeContentBuilder.Companion
                            .Builder(this)
                            .setText(NativeAdDetails.getDescription())
                            .setTitle(NativeAdDetails.getTitle())
                            .setIconImageUrl(NativeAdDetails.getSecondaryImageUrl())
                            .setStarRating((double) NativeAdDetails.getRating())
                            .setMainImageUrl(NativeAdDetails.getImageUrl())
                            .setBanner(false)
                            .setNative(true).build();
                }
            }
        }
    }

    static class StartAppNativeLoader extends AbstractNativeAdLoader<StartAppNativeAd> {
        private StartAppNativeAd startAppNativeAd;
        private StartAppStaticNativeAd mStartAppStaticNativeAd;
        private Context context;

        public StartAppNativeLoader(Context context, NativeRequestParameter nativeRequestParameter, CustomEventNativeListener customEventNativeListener) {
            super(context, nativeRequestParameter, customEventNativeListener);
            this.context = context;
        }

        @Override
        public void onStarkAdLoad() {
            StartAppSDK.setUserConsent(context,
                    "pas",
                    System.currentTimeMillis(),
                    StarkConsentSupport.isPersonalizedAdEnable());

            startAppNativeAd = new StartAppNativeAd(context);
            // Default preferences, with no options set before the request.
            NativeAdPreferences nativeAdPreferences = new NativeAdPreferences();
            AdEventListener adEventListener = new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    // Passes the loader's own field, which was set just before loadAd was called.
                    succeed(startAppNativeAd);
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }
            };
            startAppNativeAd.loadAd(nativeAdPreferences, adEventListener);
        }


        @Override
        public BaseStaticNativeAd<StartAppNativeAd> onStarkAdSucceed(StartAppNativeAd startAppNativeAd) {
            // Wraps the ad held in the loader's field, the object that onReceiveAd passed to
            // succeed.
            mStartAppStaticNativeAd = new StartAppStaticNativeAd(context, this, this.startAppNativeAd);
            return mStartAppStaticNativeAd;

        }

        @Override
        public void onStarkAdDestroy() {
            // Relies on onStarkAdSucceed having run, since this field is assigned only there.
            mStartAppStaticNativeAd.onDestroy();
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_NATIVE;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

    }
}
