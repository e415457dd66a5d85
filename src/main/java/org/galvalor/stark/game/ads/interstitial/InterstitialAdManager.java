/*
 * Process-wide entry point for regular interstitials. It is backed by a HIGH and a LOW
 * InterstitialAdLoader, each filling its own pool in InterstitialAdCache. Loading is posted to the
 * main looper and asks both loaders in turn; each loader decides for itself whether to start a
 * load. Showing is also posted: it takes an ad from the HIGH pool first and falls back to LOW,
 * then attaches a listener that forwards and logs close, impression and click. An impression
 * starts a new round of loading, so the pools refill after each show.
 */
package org.galvalor.stark.game.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;
import org.galvalor.stark.game.ads.cache.InterstitialAdCache;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.InterstitialWrapperEventListener;
import org.galvalor.stark.openapi.RewardTerm;

public class InterstitialAdManager {
    private final static String TAG = "Stark.Game.InterstitialAdManager";
    private final static boolean DEBUG = false;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lazily created singleton; the volatile field together with the double-checked lock in
     * getInstance keeps other threads from seeing a partly built instance.
     */
    public static volatile InterstitialAdManager INSTANCE;
    private InterstitialAdLoader mInterstitialHighAdLoader; // 高策略
    private InterstitialAdLoader mInterstitialLowAdLoader; // 低策略
    /**
     * Game-side callback for show events; it may be null, and each forward checks for that. The
     * field is read when the event fires, so replacing it also redirects events from ads already
     * on screen.
     */
    private GameInterstitialAdListener interstitialAdListener;

    public static InterstitialAdManager getInstance() {
        if (INSTANCE == null) {
            synchronized (InterstitialAdManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new InterstitialAdManager();
                }
            }
        }
        return INSTANCE;
    }

    private InterstitialAdManager() {
        mInterstitialHighAdLoader = new InterstitialAdLoader(StrategyType.HIGH);
        mInterstitialLowAdLoader = new InterstitialAdLoader(StrategyType.LOW);
    }

    public void setAdListener(GameInterstitialAdListener listener) {
        interstitialAdListener = listener;
    }

    /**
     * Both tiers share one load listener, so the listener cannot tell which loader reported a
     * success or a failure.
     */
    public void setAdLoadListener(AdLoadListener listener) {
        if (mInterstitialHighAdLoader != null)
            mInterstitialHighAdLoader.setAdLoadListener(listener);
        if (mInterstitialLowAdLoader != null)
            mInterstitialLowAdLoader.setAdLoadListener(listener);
    }

    /**
     * 预先加载一个广告
     */
    public void loadInterstitialAd() {
        Context sContext = StarkContext.sContext;
        // The load is posted even when the caller is already on the main thread, so it runs only
        // after the current message has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleLoadInterstitial();
            }
        });
    }

    private void handleLoadInterstitial() {
        // HIGH is asked first; each loader applies its own gate, so either load, or both, may be
        // skipped.
        if (mInterstitialHighAdLoader != null) {
            mInterstitialHighAdLoader.loadAd(LoadType.NORMAL);
        }
        if (mInterstitialLowAdLoader != null) {
            mInterstitialLowAdLoader.loadAd(LoadType.NORMAL);
        }
    }

    /**
     * Checks the HIGH and LOW pools, the ones showInterstitialAd takes from.
     */
    public boolean isInterstitialAdReady() {
        return InterstitialAdCache.getInstance().isCachedValidAds(StrategyType.HIGH)
                || InterstitialAdCache.getInstance().isCachedValidAds(StrategyType.LOW);
    }

    /**
     * 展示Interstitial
     */
    public void showInterstitialAd() {
        // The dequeue runs inside the posted runnable, so which ad is taken is decided on the main
        // thread when the runnable runs. If both pools are empty, nothing is shown and no callback
        // fires.
        handler.post(new Runnable() {
            @Override
            public void run() {
                GameBaseWrapperAd gameWrapperAd = InterstitialAdCache.getInstance().dequeueAd(StrategyType.HIGH);
                // 如果高策略配置没取到，就在低策略取一次
                if (gameWrapperAd == null) {
                    gameWrapperAd = InterstitialAdCache.getInstance().dequeueAd(StrategyType.LOW);
                }
                if (gameWrapperAd != null) {
                    setInterstitialEventListener(gameWrapperAd);
                    gameWrapperAd.show();
                }
            }
        });
    }

    private void setInterstitialEventListener(final GameBaseWrapperAd gameBaseWrapperAd) {
        if (gameBaseWrapperAd != null) {
            // The cast holds for ads enqueued by the loaders in this package, which wrap an
            // InterstitialWrapperAd in GameInterstitialWrapperAd.
            InterstitialWrapperAd interstitialWrapperAd = (InterstitialWrapperAd) gameBaseWrapperAd.getAd();
            interstitialWrapperAd.setEventListener(new InterstitialWrapperEventListener() {
                @Override
                public void onAdClosed() {
                    if (interstitialAdListener != null) {
                        interstitialAdListener.onAdClosed();
                    }
                    // Strategy and load type come from the cached ad, so the log reports the tier
                    // and load type of the load that produced the ad.
                    GameAlexLogger.logAdClose(gameBaseWrapperAd.getStrategyType(), gameBaseWrapperAd.getLoadType(), MediationSource.STARK, AdType.INTERSTITIAL);
                }

                @Override
                public void onAdImpressed() {
                    if (interstitialAdListener != null) {
                        interstitialAdListener.onAdImpressed();
                    }
                    GameAlexLogger.logAdShow(gameBaseWrapperAd.getStrategyType(), gameBaseWrapperAd.getLoadType(), MediationSource.STARK, AdType.INTERSTITIAL);
                    // 触发再次加载插页广告
                    loadInterstitialAd();
                }

                @Override
                public void onAdClicked() {
                    if (interstitialAdListener != null) {
                        interstitialAdListener.onAdClicked();
                    }
                    GameAlexLogger.logAdClick(gameBaseWrapperAd.getStrategyType(), gameBaseWrapperAd.getLoadType(), MediationSource.STARK, AdType.INTERSTITIAL);
                }

                @Override
                public void onRewarded(RewardTerm term) {

                }
            });
        }
    }

    /**
     * InterstitialAdCache is the same singleton that SplashInterAdManager.destory clears, so
     * either call acts on the cache both managers draw from.
     */
    public void destory() {
        InterstitialAdCache.getInstance().clear(); // 销毁的时候把缓存都清理了
    }
}
