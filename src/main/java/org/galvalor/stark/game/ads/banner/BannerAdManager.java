/*
 * Loads, caches and shows a single banner ad laid over an activity's window. loadBannerAd posts to
 * the main thread, where a NativeAdLoader is built from the cloud strategy and position id only
 * when BannerAdCache lacks a valid ad or enough ads. Each loaded ad goes into the cache and marks
 * that a newer ad exists. showBannerAd either re-shows the current layout or dequeues the newer ad
 * and binds it into a FrameLayout added to the activity's decor view. Load, fill, show and click
 * events go to GameAlexLogger and to the optional listeners set on the singleton.
 */
package org.galvalor.stark.game.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import org.galvalor.stark.openapi.NativeViewBinder;

public class BannerAdManager {

    private static final String TAG = "Stark.Game." + BannerAdManager.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static volatile BannerAdManager INSTANCE = null;

    private NativeAdLoader mBannerAdLoader;
    private FrameLayout mainLayout, bannerAdLayout;
    private GameBannerEventAdListener bannerEventListener;
    private AdLoadListener adLoadListener;

    /**
     * Main-looper handler: loads and view changes are posted here so that they run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set to true when a load adds an ad to the cache and to false once showBannerAd dequeues one.
     * It decides whether showBannerAd rebuilds the banner or only re-shows the existing layout.
     */
    private boolean isNewBannerAd;

    private BannerAdManager() {
    }

    public static BannerAdManager getInstance() {
        if (INSTANCE == null) {
            synchronized (BannerAdManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BannerAdManager();
                }
            }
        }
        return INSTANCE;
    }

    public void setBannerEventListener(GameBannerEventAdListener listener) {
        this.bannerEventListener = listener;
    }

    public void setAdLoadListener(AdLoadListener listener) {
        this.adLoadListener = listener;
    }

    /**
     * 是否正在加载banner广告
     */
    private boolean isLoading() {
        return mBannerAdLoader != null && mBannerAdLoader.isLoading();
    }

    public void loadBannerAd() {
        checkLoadBanner();
    }

    /**
     * Elapsed-realtime stamps used to report how long a load took to fill or fail; elapsedRealtime
     * is not affected by changes to the wall clock.
     */
    private long bannerAdLoadTime;
    private long bannerAdLoadedTime;
    private long bannerAdFailTime;

    /**
     * 检测广告池,不够则加载
     */
    private void checkLoadBanner() {
        // No loader can be built without a context, so the listener is told of the failure at once
        // rather than through a callback.
        if (StarkContext.sContext == null) {
            if (adLoadListener != null) {
                adLoadListener.onAdFail("context null");
            }
            return;
        }

        // Checked here and again in handleLoadBanner, because the posted task runs later and
        // another load may have started in between.
        if (isLoading()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                handleLoadBanner();
            }
        });
    }

    private void handleLoadBanner() {
        if (isLoading()) {
            return;
        }
        boolean hasValidAds = BannerAdCache.getInstance().isCachedValidAds();
        boolean isEnoughAds = BannerAdCache.getInstance().isEnoughCache();
        // Loading is skipped only when both conditions hold. A cache of three expired ads is large
        // enough but has no valid ad, so a new load still starts.
        if (hasValidAds && isEnoughAds) {
            if (adLoadListener != null) {
                adLoadListener.onAdLoadSuccess();
            }
            return;
        }

        String bannerAdStrategy = StarkAdCloudProp.getInstance().getBannerAdStratrgy();
        String bannerAdPositionId = StarkAdCloudProp.getInstance().getBannerAdPositionId();
        // A missing, empty or "0" position id ends the attempt without calling adLoadListener, so
        // the caller gets neither success nor failure.
        if (bannerAdPositionId == null) {
            return;
        }

        if (TextUtils.isEmpty(bannerAdPositionId) || bannerAdPositionId.equals("0")) {
            return;
        }

        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder().setDefaultStrategy(bannerAdStrategy).build();
        // Each attempt replaces the previous loader, so isLoading reflects only this latest one.
        mBannerAdLoader = new NativeAdLoader.Builder(StarkContext.sContext,
                StarkGameConfig.TRADE_UNIT_ID_COMMON_BANNER, bannerAdPositionId).withNativeOptions(nativeAdOptions).build();

        mBannerAdLoader.setAdListener(new NativeAdListener() {
            @Override
            public void onAdFail(AdErrorCode errorCode) {
                if (adLoadListener != null) {
                    adLoadListener.onAdFail(errorCode.toString());
                }
                // Fill time is the span from bannerAdLoadTime to now; for example, stamps of 1000
                // and 3500 ms give TimeUtil.getTakeTime a 2500 ms span.
                bannerAdFailTime = SystemClock.elapsedRealtime();
                GameAlexLogger.logAdFill(MediationSource.STARK, AdType.BANNER, errorCode.code, TimeUtil.getTakeTime(bannerAdLoadTime, bannerAdFailTime));
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                if (adLoadListener != null) {
                    adLoadListener.onAdLoadSuccess();
                }
                // The listener is told of success even when the ad is null; only a non-null ad is
                // cached and sets isNewBannerAd.
                if (nativeAd != null) {
                    isNewBannerAd = true;
                    BannerAdCache.getInstance().enqueueBannerAd(nativeAd);
                }
                bannerAdLoadedTime = SystemClock.elapsedRealtime();
                // Success is logged with the code "200", in the same field that carries
                // errorCode.code on failure.
                GameAlexLogger.logAdFill(MediationSource.STARK, AdType.BANNER, "200", TimeUtil.getTakeTime(bannerAdLoadTime, bannerAdLoadedTime));
            }
        });

        mBannerAdLoader.load();
        GameAlexLogger.logAdLoad(MediationSource.STARK, AdType.BANNER);
        // Stamped after load() returns; both callbacks measure their elapsed time from this value.
        bannerAdLoadTime = SystemClock.elapsedRealtime();
    }

    /**
     * banner广告是否加载成功
     */
    public boolean isBannerAdReady() {
        // Ready means at least one cached ad is still valid, not that the pool is full.
        return BannerAdCache.getInstance().isCachedValidAds();
    }

    /**
     * @param activity 显示banner的Activity
     * @param location 位置: 上 下 t:top,b:bottom
     */
    public void showBannerAd(final Activity activity, final String location) {
        // Reuses the existing layout when no newer ad has arrived. This branch shows it on the
        // main thread and needs no ready ad.
        if (bannerAdLayout != null && !isNewBannerAd) {
            ViewUtil.setVisibilityOnMain(bannerAdLayout, View.VISIBLE);
            return;
        } else if (!isBannerAdReady()) {
            return;
        }

        // 在主线程中加入布局
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The posted task checks again, because the cache may have been emptied since
                    // isBannerAdReady; in that case nothing changes on screen.
                    NativeAd nativeAd = BannerAdCache.getInstance().dequeueBannerAd();
                    if (nativeAd != null) {
                        // Cleared before binding, so later calls re-show this layout until another
                        // load adds a newer ad.
                        isNewBannerAd = false;
                        setBannerAdEventListener(nativeAd);
                        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (mainLayout == null) {
                            // The decor view is taken from the first activity shown and kept until
                            // destory clears it.
                            mainLayout = (FrameLayout) activity.getWindow().getDecorView();
                        }
                        if (bannerAdLayout == null) {
                            bannerAdLayout = new FrameLayout(activity);
                        }
                        // The layout is detached from the decor view before it is re-added,
                        // because adding a view that already has a parent throws
                        // IllegalStateException.
                        bannerAdLayout.removeAllViews();
                        mainLayout.removeView(bannerAdLayout);
                        bannerAdLayout.setVisibility(View.VISIBLE);
                        bannerAdLayout.setId(R.id.add_banner_view);

                        // Only "t" and "b" set a gravity; any other value leaves it unset.
                        // location must not be null, or equals throws inside the try.
                        if (location.equals("t")) {
                            bannerLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        } else if (location.equals("b")) {
                            bannerLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        }
                        // The ad-choice container id is the banner layout's own id, set just
                        // above.
                        NativeViewBinder bannerBinder = new NativeViewBinder.Builder(bannerAdLayout).adChoiceViewGroupId(R.id.add_banner_view).build();

                        nativeAd.prepare(bannerBinder);

                        mainLayout.addView(bannerAdLayout, bannerLayoutParams);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 隐藏banner广告
     */
    public void hideAd() {
        // Only hides the layout: the ad stays bound, and showBannerAd with no newer ad makes it
        // visible again.
        if (bannerAdLayout != null) {
            ViewUtil.setVisibilityOnMain(bannerAdLayout, View.GONE);
        }
    }

    /**
     * The listener is attached before prepare binds the ad. Each impression or click reaches the
     * optional bannerEventListener and is logged through GameAlexLogger.
     */
    private void setBannerAdEventListener(NativeAd nativeAd) {
        nativeAd.setNativeEventListener(new NativeEventListener() {
            @Override
            public void onAdImpressed() {
                if (bannerEventListener != null) {
                    bannerEventListener.onAdImpressed();
                }
                GameAlexLogger.logAdShow(MediationSource.STARK, AdType.BANNER);
            }

            @Override
            public void onAdClicked() {
                if (bannerEventListener != null) {
                    bannerEventListener.onAdClicked();
                }
                GameAlexLogger.logAdClick(MediationSource.STARK, AdType.BANNER);
            }
        });
    }

    /**
     * Drops the layout and decor-view references without detaching the view. The next showBannerAd
     * then needs a ready ad and builds a fresh layout on the activity it receives.
     */
    public void destory() {
        bannerAdLayout = null;
        mainLayout = null;
    }
}
