/*
 * Loads interstitial ads for one strategy tier and places each filled ad in that tier's pool of
 * the shared InterstitialAdCache. loadAd first runs a gate: a context must exist, the tier must be
 * enabled, its pool must not be full yet, and no earlier load may still be running. It then checks
 * the placement and unit ids, builds a fresh wrapper ad from the tier's default strategy and the
 * cache's current ads info, and starts it. A fill is enqueued and, while the pool is still short,
 * starts another load right away. A failure hands control to LoadRetryStrategy, which later posts
 * a RETRY load on the main looper.
 */
package org.galvalor.stark.game.ads.interstitial;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.game.ads.base.GameInterstitialWrapperAd;
import org.galvalor.stark.game.ads.cache.InterstitialAdCache;
import org.galvalor.stark.game.ads.common.AdParamUnit;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.LoadRetryStrategy;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.base.IRetryLoadListener;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.AdStrategyUtils;
import org.galvalor.stark.game.utils.TimeUtil;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.InterstitialWrapperAdLisener;
import org.galvalor.stark.openapi.InterstitialWrapperAdOptions;

public class InterstitialAdLoader {

    private final static String TAG = "Stark.Game.InterstitialAdLoader";
    private final static boolean DEBUG = false;

    /**
     * Tier served by this loader; it selects the ids, the enable flag, the cache pool and the
     * retry adtype used throughout.
     */
    private StrategyType strategyType;
    /**
     * The newest wrapper ad built by loadAd, replaced by each load that passes the id checks; the
     * gate reads it to refuse a second load while this one is still loading.
     */
    private InterstitialWrapperAd mInterstitialWrapperAd;
    private AdLoadListener mAdLoadListener;
    /**
     * Bound to the main looper, so retry loads posted here run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private LoadRetryStrategy mLoadRetryStrategy = new LoadRetryStrategy();

    /**
     * Start time of the latest load, taken from elapsedRealtime so wall-clock changes do not skew
     * it; the fail and loaded times pair with it to give fill-log durations.
     */
    private long interAdLoadTime;
    private long interAdLoadedTime;
    private long interAdFailTime;
    private String interAdLoaderTag;

    public InterstitialAdLoader(StrategyType strategyType) {
        this.strategyType = strategyType;
    }

    public void setAdLoadListener(AdLoadListener listener) {
        mAdLoadListener = listener;
    }

    /**
     * Returns silently when the gate refuses; past the gate, every early exit is reported to the
     * fill log and, if set, to mAdLoadListener. The listener below captures loadType, so its logs
     * and the cached ad keep the type of the call that started this load.
     */
    public void loadAd(final LoadType loadType) {
        if (!checkLoadInterstitialAd()) {
            return;
        }
        GameAlexLogger.logAdLoad(strategyType, loadType, MediationSource.STARK, AdType.INTERSTITIAL);
        String placement = AdParamUnit.getInterAdPositionId(strategyType);
        // A null or empty placement is reported with a zero duration before any wrapper ad is
        // built, so mInterstitialWrapperAd keeps its previous value.
        if (TextUtils.isEmpty(placement)) {
            GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK, AdType.INTERSTITIAL, AdErrorCode.NETWORK_INVALID_PARAMETER.code, 0);
            if (mAdLoadListener != null) {
                mAdLoadListener.onAdFail(AdErrorCode.NETWORK_INVALID_PARAMETER.message);
            }
            return;
        }
        String defaultStrategyStr = AdParamUnit.getInterAdDefaultStrategy(strategyType);
        // Only LOW merges the HIGH default strategy string into its own; HIGH and any other tier
        // use their own string unchanged.
        if (strategyType.equals(StrategyType.LOW)) { // Interstitial-Low要需要withDefaultStrategy的参数
            defaultStrategyStr = AdStrategyUtils.collisionForAdStrategy(defaultStrategyStr, AdParamUnit.getInterAdDefaultStrategy(StrategyType.HIGH));
        }
        String slot = AdParamUnit.getInterUnitId(strategyType);
        if (TextUtils.isEmpty(slot)) {
            GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK, AdType.INTERSTITIAL, AdErrorCode.NETWORK_INVALID_PARAMETER.code, 0);
            if (mAdLoadListener != null) {
                mAdLoadListener.onAdFail(AdErrorCode.NETWORK_INVALID_PARAMETER.message);
            }
            return;
        }
        // Snapshot of what the cache holds right now, passed to the builder as its game ad cache
        // type.
        ArrayList<SingleAdsInfo> singleAdsInfoList = InterstitialAdCache.getInstance().getCachedAdsInfo();
        mInterstitialWrapperAd = new InterstitialWrapperAd
                .Builder(StarkContext.sContext, slot, placement)
                .withInterstitialOptions(
                        new InterstitialWrapperAdOptions
                                .Builder()
                                .setDefaultStrategy(defaultStrategyStr)
                                .setGameAdCacheType(singleAdsInfoList)
                                .build()
                )
                .build();

        mInterstitialWrapperAd.setAdListener(new InterstitialWrapperAdLisener() {
            @Override
            public void onAdFail(AdErrorCode errorCode) {
                // Failure order: stamp the end time, log the fill with the elapsed time, arm a
                // retry, then tell the listener.
                interAdFailTime = SystemClock.elapsedRealtime();
                GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK, AdType.INTERSTITIAL, errorCode.code, TimeUtil.getTakeTime(interAdLoadTime, interAdFailTime));
                // The retry re-enters loadAd, so it still has to pass the gate and the id checks.
                afterFailRetryLoad();
                if (mAdLoadListener != null) {
                    mAdLoadListener.onAdFail(errorCode.toString());
                }
            }

            @Override
            public void onAdLoaded(InterstitialWrapperAd interstitialWrapperAd) {
                // The start time is copied first because the nested loadAd below overwrites
                // interAdLoadTime when it starts another load; without the copy, this fill's
                // duration would be measured from that newer load.
                long loadStartTime = interAdLoadTime;
                if (interstitialWrapperAd != null) {
                    GameInterstitialWrapperAd gameInterstitialWrapperAd = new GameInterstitialWrapperAd();
                    gameInterstitialWrapperAd.setInterstitialWrapperAd(interstitialWrapperAd);
                    gameInterstitialWrapperAd.setLoadType(loadType);
                    gameInterstitialWrapperAd.setStrategyType(strategyType);
                    InterstitialAdCache.getInstance().enqueuedAd(AdType.INTERSTITIAL, strategyType, gameInterstitialWrapperAd);
                    // Waterfall chaining: while the pool is not full, another NORMAL load starts
                    // from inside this callback, before this fill is logged and before the retry
                    // reset. The chain stops once isEnoughCache holds or the gate refuses.
                    if (!InterstitialAdCache.getInstance().isEnoughCache(strategyType)) {
                        loadAd(LoadType.NORMAL); // 再load一次达到waterfall效果
                    }
                }
                interAdLoadedTime = SystemClock.elapsedRealtime();
                GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK, AdType.INTERSTITIAL, AdErrorCode.RESULT_0K.code, TimeUtil.getTakeTime(loadStartTime, interAdLoadedTime));
                // A fill resets the retry state that LoadRetryStrategy keeps for this adtype.
                afterSuccessResetConfig();
                if (mAdLoadListener != null) {
                    mAdLoadListener.onAdLoadSuccess();
                }
            }
        });

        // Stamped just before load(), so the logged duration covers only the load and not the
        // setup above.
        interAdLoadTime = SystemClock.elapsedRealtime();
        mInterstitialWrapperAd.load();
    }

    /**
     * Returns true only when all four hold: a context exists, the tier is enabled, its pool is not
     * full, and the previous wrapper ad of this loader is not loading.
     */
    private boolean checkLoadInterstitialAd() {
        if (StarkContext.sContext == null) return false;
        if (!AdParamUnit.getInterAdEnable(strategyType)) {
            return false;
        }

        if (InterstitialAdCache.getInstance().isEnoughCache(strategyType)) {  // 已经有足够的缓存
            return false;
        }

        if (mInterstitialWrapperAd != null && mInterstitialWrapperAd.isLoading()) return false;
        return true;
    }

    private void afterFailRetryLoad() {
        if (mLoadRetryStrategy != null)
            mLoadRetryStrategy.startRetryLoad(StarkContext.sContext, getAdtype(), new IRetryLoadListener() {
                @Override
                public void retryLoad() {
                    // Posting to the main looper makes the RETRY load run on the main thread,
                    // whatever thread calls retryLoad.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadAd(LoadType.RETRY);
                        }
                    });
                }
            });
    }

    private void afterSuccessResetConfig() {
        if (mLoadRetryStrategy != null)
            mLoadRetryStrategy.resetConfigAfterLoadSuccess
                    (StarkContext.sContext, getAdtype());
    }

    /**
     * @return 对应的adtyep
     */
    private int getAdtype() {
        // HIGH maps to 2000 and every other tier, here LOW, maps to 2001. The same value is passed
        // to LoadRetryStrategy for both the retry and the reset.
        return strategyType == StrategyType.HIGH ? 2000 : 2001;
    }
}
