/*
 * Loads native ads into NativeAdCache and shows one at a time as a centered card added to the
 * activity window's decor view. loadNativeAd checks the context, then on the main thread skips
 * work when a load is running, or when the cache holds a valid ad and is full. Otherwise it builds
 * a new loader from cloud config, and that loader's callbacks notify the AdLoadListener, enqueue
 * the ad and log fill timing. showNativeAd shows the existing layout again unless a newer ad has
 * been cached. If one has, it dequeues an ad and inflates a fresh layout, destroying the ad that
 * layout replaces. Impressions and clicks are forwarded to the GameBannerEventAdListener and
 * logged.
 */
package org.galvalor.stark.game.ads.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.R;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.common.StarkGameConfig;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.TimeUtil;
import org.galvalor.stark.game.utils.ViewUtil;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeAdListener;
import org.galvalor.stark.openapi.NativeAdLoader;
import org.galvalor.stark.openapi.NativeAdOptions;
import org.galvalor.stark.openapi.NativeEventListener;
import org.galvalor.stark.openapi.NativeImageHelper;
import org.galvalor.stark.openapi.NativeViewBinder;

public class NativeAdManager {
    private static final String TAG = "Stark.Game.NativeAdManager";
    private static final boolean DEBUG = false;
    /**
     * Bound to the main looper, so starting a load and building views both run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on every load, so isLoading only reflects the most recent loader.
     */
    private NativeAdLoader mNativeAdLoader;
    public static volatile NativeAdManager INSTANCE;
    private AdLoadListener adLoadListener;

    private GameBannerEventAdListener nativeEventListener;

    private View nativeAdLayout;
    private NativeAd shownNativeAd;
    /**
     * Set when a loaded ad enters the cache and cleared when showNativeAd dequeues. While it is
     * false, an existing layout is made visible again instead of being rebuilt.
     */
    private boolean isNewNativeAd;
    private FrameLayout mainLayout;
    /**
     * elapsedRealtime stamps. The load start time is subtracted from the loaded or failed time to
     * get the fill durations that are logged.
     */
    private long nativeAdLoadTime, nativeAdLoadedTime, nativeAdFailTime;

    public static NativeAdManager getInstance() {
        if (INSTANCE == null) {
            synchronized (NativeAdManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NativeAdManager();
                }
            }

        }
        return INSTANCE;
    }

    public void setNativeEventListener(GameBannerEventAdListener nativeEventListener) {
        this.nativeEventListener = nativeEventListener;
    }

    public void setAdLoadListener(AdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    private boolean isLoading() {
        return mNativeAdLoader != null && mNativeAdLoader.isLoading();
    }

    public void loadNativeAd() {
        checkLoadNative();
    }

    private void checkLoadNative() {
        if (StarkContext.sContext == null) {
            if (adLoadListener != null) {
                // The listener is told here and nothing is posted.
                adLoadListener.onAdFail("context null");
            }
            return;
        }

        // Checked on the caller's thread so a busy loader causes no post at all.
        if (isLoading()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because a load may have started between posting and running.
                if (isLoading()) {
                    return;
                }
                handleLoadNative();
            }
        });
    }

    private void handleLoadNative() {
        final boolean isCachedValidAds = NativeAdCache.getInstance().isCachedValidAds();

        // have cached and return
        boolean isEnoughCache = NativeAdCache.getInstance().isEnoughCache();
        // Both must hold to skip loading. A full pool holding only invalid ads, or a valid ad in a
        // pool below its target, still leads to a new load.
        if (isCachedValidAds && isEnoughCache) {
            if (adLoadListener != null) {
                adLoadListener.onAdLoadSuccess();
            }
            return;
        }

        final String nativeAdStrategy = StarkAdCloudProp.getInstance().getNativeAdStratrgy();
        final String nativeAdPositionId = StarkAdCloudProp.getInstance().getNativeAdPositionId();
        // A missing position id ends the call without a load and without telling the listener. The
        // same happens for an empty id or "0" below.
        if (nativeAdPositionId == null) {
            return;
        }

        if (TextUtils.isEmpty(nativeAdPositionId) || nativeAdPositionId.equals("0")) {
            return;
        }


        // A new loader is built for each load, and the field then points at it.
        mNativeAdLoader = new NativeAdLoader.Builder(StarkContext.sContext, StarkGameConfig.TRADE_UNIT_ID_COMMON_NATIVE, nativeAdPositionId)
                .withNativeOptions(new NativeAdOptions.Builder().setDefaultStrategy(nativeAdStrategy).build())
                .build();
        mNativeAdLoader.setAdListener(new NativeAdListener() {
            @Override
            public void onAdFail(AdErrorCode adErrorCode) {
                // loaded fail
                if (adLoadListener != null) {
                    adLoadListener.onAdFail(adErrorCode.toString());
                }
                // The duration runs from nativeAdLoadTime to this failure.
                nativeAdFailTime = SystemClock.elapsedRealtime();
                GameAlexLogger.logAdFill(MediationSource.STARK, AdType.NATIVE, adErrorCode.code, TimeUtil.getTakeTime(nativeAdLoadTime, nativeAdFailTime));
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {

                // The listener hears of the success before the ad is enqueued.
                if (adLoadListener != null) {
                    adLoadListener.onAdLoadSuccess();
                }

                if (nativeAd != null) {
                    // Marks that a newer ad exists, so the next showNativeAd rebuilds the layout
                    // around it.
                    isNewNativeAd = true;
                    NativeAdCache.getInstance().enqueueNativeAd(nativeAd);
                }
                nativeAdLoadedTime = SystemClock.elapsedRealtime();
                GameAlexLogger.logAdFill(MediationSource.STARK, AdType.NATIVE, "200", TimeUtil.getTakeTime(nativeAdLoadTime, nativeAdLoadedTime));

            }
        });
        mNativeAdLoader.load();

        GameAlexLogger.logAdLoad(MediationSource.STARK, AdType.NATIVE);
        // Start time for the durations measured in the callbacks above.
        nativeAdLoadTime = SystemClock.elapsedRealtime();

    }

    private boolean isNativeAdReady() {
        return NativeAdCache.getInstance().isCachedValidAds();
    }

    public void showNativeAd(final Activity activity) {
        // Fast path: if the layout exists and no newer ad is cached, the current card is made
        // visible again without touching the cache.
        if (nativeAdLayout != null && !isNewNativeAd) {
            ViewUtil.setVisibilityOnMain(nativeAdLayout, View.VISIBLE);
            return;
        }

        // Checked before posting. The dequeue inside the post can still return null if the cached
        // ads became invalid in the meantime, and then no view is added.
        if (!isNativeAdReady()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    NativeAd nativeAd = NativeAdCache.getInstance().dequeueNativeAd();
                    // Cleared even when no ad was dequeued, so the next call reuses the old layout
                    // if there is one.
                    isNewNativeAd = false;
                    if (nativeAd != null) {
                        addNativeView(activity, nativeAd);
                    }
                } catch (Exception e) {
                    // Exceptions from dequeueing or building views are logged and not rethrown.
                    Log.e(TAG, "showNativeAd failed", e);
                }

            }
        });
    }

    public void hideAd() {
        if (nativeAdLayout != null) {
            // Set to GONE rather than removed, so the layout and its ad stay in place for
            // showNativeAd to reveal.
            ViewUtil.setVisibilityOnMain(nativeAdLayout, View.GONE);
        }
    }

    private void setNativeAdEventListener(NativeAd nativeAd) {
        // Events reach the game listener only if one is set, but they are logged either way.
        nativeAd.setNativeEventListener(new NativeEventListener() {
            @Override
            public void onAdImpressed() {
                if (nativeEventListener != null) {
                    nativeEventListener.onAdImpressed();
                }
                GameAlexLogger.logAdShow(MediationSource.STARK, AdType.NATIVE);
            }

            @Override
            public void onAdClicked() {
                if (nativeEventListener != null) {
                    nativeEventListener.onAdClicked();
                }
                GameAlexLogger.logAdClick(MediationSource.STARK, AdType.NATIVE);
            }
        });
    }

    /**
     * Clears the view references only. The shown ad is not destroyed and the cache is left as it
     * is. The next addNativeView looks the decor view up again.
     */
    public void destory() {
        mainLayout = null;
        nativeAdLayout = null;
    }

    private void addNativeView(Activity activity, NativeAd nativeAd) {
        if (mainLayout == null) {
            // The decor view is cast to FrameLayout and kept for later calls.
            mainLayout = (FrameLayout) activity.getWindow().getDecorView();
        }
        setNativeAdEventListener(nativeAd);
        if (nativeAdLayout != null) {
            // The old card is removed before the new one is added, so only one card is in the
            // window at a time.
            mainLayout.removeView(nativeAdLayout);
        }
        // The ad shown before is done with once its layout is replaced.
        if (shownNativeAd != null) {
            shownNativeAd.destroy();
        }
        // Kept so the next replacement can destroy it.
        shownNativeAd = nativeAd;
        // Inflated without a parent. Its layout params are set before it is added below.
        nativeAdLayout = LayoutInflater.from(activity).inflate(R.layout.layout_game_native_ad, null);
        View rootView = nativeAdLayout.findViewById(R.id.result_root_view);
        ImageView imageView_icon = nativeAdLayout.findViewById(R.id.imageView_icon);
        TextView textview_title = nativeAdLayout.findViewById(R.id.textview_title);
        TextView textview_summary = nativeAdLayout.findViewById(R.id.textview_summary);
        Button button_install = nativeAdLayout.findViewById(R.id.button_install);

        // When there is no icon URL, the icon view is hidden.
        if (nativeAd.getIconImageUrl() != null) {
            imageView_icon.setVisibility(View.VISIBLE);
            NativeImageHelper.loadImage(imageView_icon, nativeAd.getIconImageUrl());
        } else {
            imageView_icon.setVisibility(View.GONE);
        }
        textview_title.setText(nativeAd.getTitle());
        textview_summary.setText(nativeAd.getText());

        if (!TextUtils.isEmpty(nativeAd.getCallToAction())) {
            button_install.setText(nativeAd.getCallToAction());
        } else {
            // Fallback label used when the ad has no call-to-action text.
            button_install.setText("Check Now");
        }

        // Maps the layout's view ids to the ad's parts for nativeAd.prepare below.
        NativeViewBinder binder = new NativeViewBinder.Builder(rootView)
                .mediaViewId(R.id.mediaView_native)
                .iconImageId(R.id.imageView_icon)
                .titleId(R.id.textview_title)
                .textId(R.id.textview_summary)
                .adChoiceViewGroupId(R.id.adchoice)
                .callToActionId(R.id.button_install)
                .build();

        ArrayList<View> clickViews = new ArrayList<>();
        // Only the install button is passed to prepare as a click view.
        clickViews.add(button_install);
        nativeAd.prepare(binder, clickViews);

        nativeAdLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The card spans the width minus the side margins and is centered in the decor view.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.leftMargin = 80;
        layoutParams.rightMargin = 80;
        mainLayout.addView(nativeAdLayout, layoutParams);
        nativeAdLayout.setVisibility(View.VISIBLE);
    }


}
