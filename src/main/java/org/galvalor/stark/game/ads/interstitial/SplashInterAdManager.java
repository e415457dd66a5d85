/*
 * Singleton front for the SPLASH interstitial tier, with a single SplashInterstitialAdLoader and
 * the SPLASH pool of InterstitialAdCache. Loading calls the loader directly on the caller's
 * thread. Showing is posted to the main looper, takes one SPLASH ad and attaches a listener that
 * only logs close, impression and click. No game listener is forwarded and an impression starts no
 * new load, so refilling depends on further calls to loadInterstitialAd.
 */
package org.galvalor.stark.game.ads.interstitial;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;
import org.galvalor.stark.game.ads.cache.InterstitialAdCache;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.InterstitialWrapperEventListener;
import org.galvalor.stark.openapi.RewardTerm;

@SuppressLint("LongLogTag")
public class SplashInterAdManager {

    private final static String TAG = "Stark.Game.SplashInterAdManager";
    private final static boolean DEBUG = false;

    private Handler handler = new Handler(Looper.getMainLooper());

    public static volatile SplashInterAdManager INSTANCE;
    /**
     * Created once in the constructor; this class offers no way to set its load listener.
     */
    private SplashInterstitialAdLoader mSplashInterstitialAdLoader;

    public static SplashInterAdManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SplashInterAdManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SplashInterAdManager();
                }
            }
        }
        return INSTANCE;
    }

    private SplashInterAdManager() {
        mSplashInterstitialAdLoader = new SplashInterstitialAdLoader(StrategyType.SPLASH);
    }


    /**
     * 预先加载一个广告
     */
    public void loadInterstitialAd() {
        // Unlike the regular manager, this call is not posted, so the loader's gate and load run
        // on the calling thread.
        handleLoadInterstitial();
    }

    private void handleLoadInterstitial() {
        if (mSplashInterstitialAdLoader != null) {
            mSplashInterstitialAdLoader.loadAd(LoadType.NORMAL);
        }
    }

    /**
     * Checks the SPLASH pool, the one showInterstitialAd takes from.
     */
    public boolean isInterstitialAdReady() {
        return InterstitialAdCache.getInstance().isCachedValidAds(StrategyType.SPLASH);
    }

    /**
     * 展示Interstitial
     */
    public void showInterstitialAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Draws only from the SPLASH pool, with no fallback to HIGH or LOW; an empty pool
                // means nothing is shown.
                GameBaseWrapperAd gameWrapperAd = InterstitialAdCache.getInstance().dequeueAd(StrategyType.SPLASH);
                if (gameWrapperAd != null) {
                    setInterstitialEventListener(gameWrapperAd);
                    gameWrapperAd.show();
                }
            }
        });
    }

    private void setInterstitialEventListener(final GameBaseWrapperAd gameBaseWrapperAd) {
        if (gameBaseWrapperAd != null) {
            InterstitialWrapperAd interstitialWrapperAd = (InterstitialWrapperAd) gameBaseWrapperAd.getAd();
            interstitialWrapperAd.setEventListener(new InterstitialWrapperEventListener() {
                @Override
                public void onAdClosed() {
                    GameAlexLogger.logAdClose(gameBaseWrapperAd.getStrategyType(), gameBaseWrapperAd.getLoadType(), MediationSource.STARK, AdType.INTERSTITIAL);
                }

                @Override
                public void onAdImpressed() {
                    // Only logs the impression; unlike the regular manager, it triggers no reload
                    // here.
                    GameAlexLogger.logAdShow(gameBaseWrapperAd.getStrategyType(), gameBaseWrapperAd.getLoadType(), MediationSource.STARK, AdType.INTERSTITIAL);
                }

                @Override
                public void onAdClicked() {
                    GameAlexLogger.logAdClick(gameBaseWrapperAd.getStrategyType(), gameBaseWrapperAd.getLoadType(), MediationSource.STARK, AdType.INTERSTITIAL);
                }

                @Override
                public void onRewarded(RewardTerm term) {

                }
            });
        }
    }

    /**
     * Clears the same InterstitialAdCache singleton that InterstitialAdManager.destory clears.
     */
    public void destory() {
        InterstitialAdCache.getInstance().clear();
    }
}
