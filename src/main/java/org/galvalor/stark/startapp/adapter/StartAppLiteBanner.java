/*
 * Wraps the StartApp banner view as a Stark native ad so it can be placed inside a native view
 * holder. init posts a main-thread message that starts StartAppSDK from manifest meta-data, and
 * loadAd creates a StartAppBannerLoader and calls load. The loader records consent, builds a
 * Banner with a listener and requests a 300 by 50 ad. On receipt it passes the Banner to succeed,
 * and onStarkAdSucceed wraps it in a StartAppStaticBannerAd, which the loader keeps so that banner
 * clicks can be forwarded. The wrapper mounts the banner view in the holder's ad-choice
 * FrameLayout during onPrepare and removes it again in onDestroy.
 */
package org.galvalor.stark.startapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppSDK;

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
import org.galvalor.stark.core.natives.impression.ImpressionInterface;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;

@SuppressLint("LongLogTag")
public class StartAppLiteBanner extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {
    private static final String APP_ID = "startapp_api_appid";
    public static final int START_APP_INIT = 1;
    private static final String TAG = "Stark.StartAppLiteBanner";
    private static final boolean DEBUG = false;

    private Context mContext;
    private StartAppBannerLoader mStartAppBannerLoader;

    /**
     * Uses the main looper, so initStartApp runs on the UI thread after init has returned.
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
     * Any Throwable from reading the meta-data id or from SDK init is logged, leaving the SDK
     * uninitialised.
     */
    private void initStartApp() {
        try {
            String appid = AppUtils.getMetaDataInt(mContext, APP_ID).toString();
            StartAppSDK.init(mContext, appid, DEBUG);
        } catch (Throwable e) {
            Log.e(TAG, "StartApp SDK init failed", e);
        }
    }

    @Override
    public void init(final Context context) {
        super.init(context);
        this.mContext = context;
        // mContext is set first because initStartApp reads it when the message is handled.
        mHandler.sendEmptyMessage(START_APP_INIT);
    }

    @Override
    public void destroy() {
        if (mStartAppBannerLoader != null) {
            mStartAppBannerLoader.destroy();
        }

    }

    @Override
    public boolean isSupport() {
        try {
            // Class.forName throws when the class is absent rather than returning null. So the
            // result is true when the Banner class loads and false on any Throwable.
            if (Class.forName("com.startapp.android.publish.ads.banner.Banner") != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter nativeRequestParameter, CustomEventNativeListener customEventNativeListener) throws JSONException {
        // Each call replaces the previous loader, so destroy reaches only the latest one.
        mStartAppBannerLoader = new StartAppBannerLoader(context, nativeRequestParameter, customEventNativeListener);
        mStartAppBannerLoader.load();
    }

    @Override
    public String getSourceParseTag() {
        return "san";
    }

    @Override
    public String getSourceTag() {
        return "sa";
    }

    /**
     * Besides hosting the banner view, reports impressions as never recorded, with zero view-time
     * and zero view-percentage thresholds; its record methods do nothing.
     */
    static class StartAppStaticBannerAd extends BaseStaticNativeAd<Banner> implements ImpressionInterface {
        private ViewGroup container;
        private Banner banner;

        public StartAppStaticBannerAd(Context context, AbstractNativeAdLoader<Banner> loader, Banner banner) {
            super(context, loader, banner);
            this.banner = banner;

        }

        @Override
        protected void onPrepare(NativeStaticViewHolder viewHolder, List<? extends View> clickViewList) {
            try {
                // Only an ad-choice group that is a FrameLayout is used as the banner host. With
                // any other holder layout, the banner is not placed at all.
                if (viewHolder.getAdChoiceViewGroup() != null && viewHolder.getAdChoiceViewGroup() instanceof FrameLayout) {
                    container = viewHolder.getAdChoiceViewGroup();
                    // Right after clearing, the child count is zero, so the banner is added
                    // whenever it is non-null.
                    container.removeAllViews();
                    if (container.getChildCount() == 0 && banner != null) {
                        // An Android view can have only one parent, so the banner's current parent
                        // is emptied before the add. This removes every child of that parent, not
                        // only the banner, and any exception in this block is swallowed.
                        ViewGroup parent = (ViewGroup) banner.getParent();
                        if (parent != null) {
                            parent.removeAllViews();
                        }
                        container.addView(banner);
                    }
                }

            } catch (Exception ex) {
            }
        }

        @Override
        protected void onDestroy() {
            // Detaches the banner and drops the container, so a later onPrepare picks up its host
            // again.
            if (container != null && banner != null) {
                container.removeView(banner);
            }
            container = null;
        }

        @Override
        public void setContentNative(Banner banner) {
            // Only marks the content as banner and not native; no text or image fields are copied
            // from the Banner.
            NativeContentBuilder.Companion.Builder(this)
                    .setBanner(true)
                    .setNative(false).build()
            ;
        }


        @Override
        public boolean isImpressionRecorded() {
            // Always false, and setImpressionRecorded stores nothing, so this value never changes.
            return false;
        }

        @Override
        public void setImpressionRecorded() {

        }

        @Override
        public void recordImpression(View view) {

        }

        @Override
        public int getImpressionMinTimeViewed() {
            return 0;
        }

        @Override
        public int getImpressionMinPercentageViewed() {
            return 0;
        }
    }

    static class StartAppBannerLoader extends AbstractNativeAdLoader<Banner> {
        private Banner banner;
        private StartAppStaticBannerAd startAppStaticBannerAd;

        private Context context;

        public StartAppBannerLoader(Context context, NativeRequestParameter nativeRequestParameter, CustomEventNativeListener customEventNativeListener) {
            super(context, nativeRequestParameter, customEventNativeListener);
            this.context = context;
        }

        @Override
        public void onStarkAdLoad() {
            StartAppSDK.setUserConsent(context,
                    "pas",
                    System.currentTimeMillis(),
                    StarkConsentSupport.isPersonalizedAdEnable());
            // On receipt the listener passes the banner field to succeed. Every failure maps to
            // NETWORK_NO_FILL.
            banner = new Banner(context, new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    succeed(banner);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }

                @Override
                public void onClick(View view) {
                    // Relies on onStarkAdSucceed having created the wrapper before any click
                    // arrives.
                    startAppStaticBannerAd.notifyAdClicked();
                }
            });

            // Requests the ad at 300 by 50.
            banner.loadAd(300,50);


        }


        @Override
        public BaseStaticNativeAd<Banner> onStarkAdSucceed(Banner banner) {
            // The wrapper is kept in a field because the click callback forwards through it.
            startAppStaticBannerAd = new StartAppStaticBannerAd(context, this, banner);
            return startAppStaticBannerAd;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_BANNER_320X50;
        }

        @Override
        public void onStarkAdDestroy() {


        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }
    }
}
