/*
 * Loads SPLASH-tier interstitials into InterstitialAdCache. It uses the same gate and id checks as
 * InterstitialAdLoader but has no retry, no waterfall chaining and no merging of default
 * strategies. A load builds a wrapper ad with an empty default strategy and the cache's current
 * ads info, stamps its start time and starts it. On a fill, the fill log is written at once, while
 * the enqueue and the success callback are posted to the main looper. On a failure, the log and
 * the listener are told, and no further load is scheduled.
 */
package org.galvalor.stark.game.ads.interstitial;

import android.annotation.SuppressLint;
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
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.TimeUtil;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.InterstitialWrapperAdLisener;
import org.galvalor.stark.openapi.InterstitialWrapperAdOptions;

@SuppressLint("LongLogTag")
public class SplashInterstitialAdLoader {

    private final static String TAG = "Stark.Game.SplashInterstitialAdLoader";
    private final static boolean DEBUG = false;

    /**
     * Tier used for ids, the enable flag and the cache pool; SplashInterAdManager passes SPLASH.
     */
    private StrategyType strategyType;
    /**
     * The newest wrapper ad; the gate refuses a new load while this one still reports isLoading.
     */
    private InterstitialWrapperAd mInterstitialWrapperAd;
    private AdLoadListener mAdLoadListener;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Start stamp of the latest load; the loaded and fail stamps are measured against it for the
     * fill log.
     */
    private long interAdLoadTime;
    private long interAdLoadedTime;
    private long interAdFailTime;

    public SplashInterstitialAdLoader(StrategyType strategyType) {
        this.strategyType = strategyType;
    }

    public void setAdLoadListener(AdLoadListener listener) {
        mAdLoadListener = listener;
    }

    /**
     * Returns quietly when the gate refuses; past the gate, a null or empty placement or unit id
     * is reported with a zero duration and stops before any wrapper ad is built.
     */
    public void loadAd(final LoadType loadType) {
        if (!checkLoadInterstitialAd()) {
            return;
        }
        GameAlexLogger.logAdLoad(strategyType, loadType, MediationSource.STARK, AdType.INTERSTITIAL);
        String placement = AdParamUnit.getInterAdPositionId(strategyType);
        if (TextUtils.isEmpty(placement)) {
            GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK, AdType.INTERSTITIAL, AdErrorCode.NETWORK_INVALID_PARAMETER.code, 0);
            if (mAdLoadListener != null) {
                mAdLoadListener.onAdFail(AdErrorCode.NETWORK_INVALID_PARAMETER.message);
            }
            return;
        }
        String slot = AdParamUnit.getInterUnitId(strategyType);
        if (TextUtils.isEmpty(slot)) {
            GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK, AdType.INTERSTITIAL, AdErrorCode.NETWORK_INVALID_PARAMETER.code, 0);
            if (mAdLoadListener != null) {
                mAdLoadListener.onAdFail(AdErrorCode.NETWORK_INVALID_PARAMETER.message);
            }
            return;
        }
        // Snapshot of the cache taken at build time; ads enqueued later are not reflected in this
        // load.
        ArrayList<SingleAdsInfo> singleAdsInfoList = InterstitialAdCache.getInstance().getCachedAdsInfo();
        mInterstitialWrapperAd = new InterstitialWrapperAd
                .Builder(StarkContext.sContext, slot, placement)
                .withInterstitialOptions(
                        new InterstitialWrapperAdOptions
                                .Builder()
                                .setDefaultStrategy("") // 插屏闪屏不使用默认策略，一定能拉去到广告后才显示。
                                .setGameAdCacheType(singleAdsInfoList)
                                .build()
                )
                .build();

        mInterstitialWrapperAd.setAdListener(new InterstitialWrapperAdLisener() {
            @Override
            public void onAdFail(AdErrorCode errorCode) {
                // A failure is final for this loader: nothing calls loadAd again, so another
                // attempt needs a new loadInterstitialAd call.
                interAdFailTime = SystemClock.elapsedRealtime();
                GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK, AdType.INTERSTITIAL, errorCode.code, TimeUtil.getTakeTime(interAdLoadTime, interAdFailTime));
                if (mAdLoadListener != null) {
                    mAdLoadListener.onAdFail(errorCode.toString());
                }
            }

            @Override
            public void onAdLoaded(final InterstitialWrapperAd interstitialWrapperAd) {
                // Enqueuing is posted to the main looper, so it runs after this callback returns.
                // The fill log below therefore runs before the ad is in the cache; onAdLoadSuccess
                // is told after the enqueue, so a readiness check made from it sees the ad.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null ad is not cached, yet onAdLoadSuccess is still reported below.
                        if (interstitialWrapperAd != null) {
                            GameInterstitialWrapperAd gameInterstitialWrapperAd = new GameInterstitialWrapperAd();
                            gameInterstitialWrapperAd.setInterstitialWrapperAd(interstitialWrapperAd);
                            gameInterstitialWrapperAd.setLoadType(loadType);
                            gameInterstitialWrapperAd.setStrategyType(strategyType);
                            InterstitialAdCache.getInstance().enqueuedAd(AdType.INTERSTITIAL, strategyType, gameInterstitialWrapperAd);
                        }
                        if (mAdLoadListener != null) {
                            mAdLoadListener.onAdLoadSuccess();
                        }
                    }
                });
                // Stamped in the callback rather than when the posted enqueue runs, so the logged
                // duration leaves out the wait on the main looper.
                interAdLoadedTime = SystemClock.elapsedRealtime();
                GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK, AdType.INTERSTITIAL, AdErrorCode.RESULT_0K.code, TimeUtil.getTakeTime(interAdLoadTime, interAdLoadedTime));
            }
        });

        // Set just before load(), after the listener is attached, so the listener is in place when
        // load() starts.
        interAdLoadTime = SystemClock.elapsedRealtime();
        mInterstitialWrapperAd.load();
    }

    /**
     * Same four conditions as InterstitialAdLoader, checked against this loader's tier: a context,
     * the enable flag, a pool that is not yet full, and no load still running.
     */
    private boolean checkLoadInterstitialAd() {
        if (StarkContext.sContext == null) return false;
        if (!AdParamUnit.getInterAdEnable(strategyType)) {
            return false;
        }

        if (InterstitialAdCache.getInstance().isEnoughCache(strategyType)) {
            return false;
        }

        if (mInterstitialWrapperAd != null && mInterstitialWrapperAd.isLoading()) return false;
        return true;
    }

}
