/*
 * Loads rewarded video ads for a single strategy tier into RewardAdCache, and chains further loads
 * until that tier's cache is full. loadAd checks the context, the tier's enable flag, cache
 * fullness and any load in progress. It then reads the position id, strategy and unit id from
 * AdParamUnit, and fails with an invalid-parameter code when either id is empty. A loaded ad is
 * wrapped with its load type and strategy type, enqueued, and the retry strategy is reset. A
 * failure hands control to LoadRetryStrategy, whose callback reloads on the main thread as a RETRY
 * load.
 */
package org.galvalor.stark.game.ads.reward;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.game.ads.base.GameRewardWrapperAd;
import org.galvalor.stark.game.ads.cache.RewardAdCache;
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
import org.galvalor.stark.openapi.RewardAdListener;
import org.galvalor.stark.openapi.RewardAdOptions;
import org.galvalor.stark.openapi.RewardVideoAd;

public class RewardAdLoader {
    private static final String TAG = "Stark.Game.RewardAdLoader";
    private static final boolean DEBUG = false;

    private AdLoadListener mAdLoadListener;
    /**
     * The most recently built ad. checkLoadReward uses its isLoading to block overlapping loads.
     */
    private RewardVideoAd rewardVideoAd;
    private LoadRetryStrategy mLoadRetryStrategy = new LoadRetryStrategy();

    /**
     * Main-looper handler, so retry loads run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private StrategyType strategyType;
    private long rewardAdLoadTime, rewardAdLoadedTime, rewardAdFailTime;
    private String rewardAdLoaderTag;

    public RewardAdLoader(StrategyType strategyType) {
        this.strategyType = strategyType;
    }

    public void setAdLoadListener(AdLoadListener adLoadListener) {
        this.mAdLoadListener = adLoadListener;
    }

    public void loadAd(final LoadType loadType, SingleAdsInfo adsInfo) {
        // A refused load returns silently without notifying the listener.
        if (!checkLoadReward()) {
            return;
        }

        // Logged before the parameter checks, so invalid-parameter failures below still follow a
        // load record.
        GameAlexLogger.logAdLoad(strategyType, loadType, MediationSource.STARK, AdType.REWARD);

        String adPositionId = AdParamUnit.getRewardAdPositionId(strategyType);

        if (TextUtils.isEmpty(adPositionId)) {
            // The duration is 0 because no load was started.
            GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK, AdType.REWARD, AdErrorCode.NETWORK_INVALID_PARAMETER.code, 0L);
            if (mAdLoadListener != null) {
                mAdLoadListener.onAdFail(AdErrorCode.NETWORK_INVALID_PARAMETER.toString());
            }
            return;
        }
        String adStrategy = AdParamUnit.getRewardAdDefaultStrategy(strategyType);
        // Only the low tier merges its default strategy with the high tier's through
        // collisionForAdStrategy.
        if (strategyType.equals(StrategyType.LOW)) {
            adStrategy = AdStrategyUtils.collisionForAdStrategy(adStrategy, AdParamUnit.getRewardAdDefaultStrategy(StrategyType.HIGH));
        }

        final String unitId = AdParamUnit.getRewardUnitId(strategyType);
        if (TextUtils.isEmpty(unitId)) {
            GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK, AdType.REWARD, AdErrorCode.NETWORK_INVALID_PARAMETER.code, 0L);
            if (mAdLoadListener != null) {
                mAdLoadListener.onAdFail(AdErrorCode.NETWORK_INVALID_PARAMETER.toString());
            }
            return;
        }
        // The cache's ads info, plus the caller's entry when there is one, is passed to the ad
        // options through setGameAdCacheType.
        ArrayList<SingleAdsInfo> adsInfos = RewardAdCache.getInstance().getCachedAdsInfo();
        if (adsInfo != null) {
            adsInfos.add(adsInfo);
        }

        rewardVideoAd = new RewardVideoAd.Builder(StarkContext.sContext, unitId, adPositionId)
                .withRewardOptions(new RewardAdOptions.Builder()
                        .setDefaultStrategy(adStrategy)
                        .setGameAdCacheType(adsInfos)
                        .build())
                .build();
        rewardVideoAd.setAdListener(new RewardAdListener() {
            @Override
            public void onAdFail(AdErrorCode adErrorCode) {
                rewardAdFailTime = SystemClock.elapsedRealtime();
                GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK, AdType.REWARD, adErrorCode.code, TimeUtil.getTakeTime(rewardAdLoadTime, rewardAdFailTime));

                // loaded fail
                if (mAdLoadListener != null) {
                    mAdLoadListener.onAdFail(adErrorCode.toString());
                }

                afterFailRetryLoad();
            }

            @Override
            public void onAdLoaded(RewardVideoAd rewardVideoAd) {
                // Captured first because the chained loadAd below resets rewardAdLoadTime once its
                // load starts. The duration logged for this ad still uses this load's own start
                // time.
                long loadStartTime = rewardAdLoadTime;
                if (rewardVideoAd != null) {
                    GameRewardWrapperAd gameRewardWrapperAd = new GameRewardWrapperAd();
                    gameRewardWrapperAd.setRewardVideoAd(rewardVideoAd);
                    gameRewardWrapperAd.setLoadType(loadType);
                    gameRewardWrapperAd.setStrategyType(strategyType);
                    RewardAdCache.getInstance().enqueuedAd(AdType.REWARD, strategyType, gameRewardWrapperAd);
                    boolean isEnoughCache = RewardAdCache.getInstance().isEnoughCache(strategyType);
                    if (!isEnoughCache) {
                        // The chained load is NORMAL with no extra ads info, and checkLoadReward
                        // decides whether it proceeds. It replaces the rewardVideoAd field, while
                        // the callback parameter here shadows that field.
                        loadAd(LoadType.NORMAL, null);
                    }
                }
                rewardAdLoadedTime = SystemClock.elapsedRealtime();
                GameAlexLogger.logAdFill(strategyType, loadType, MediationSource.STARK, AdType.REWARD, "200", TimeUtil.getTakeTime(loadStartTime, rewardAdLoadedTime));

                // A success resets the retry strategy's state for this tier's ad type.
                afterSuccessResetConfig();

                if (mAdLoadListener != null) {
                    mAdLoadListener.onAdLoadSuccess();
                }
            }
        });
        rewardVideoAd.load();
        // Start time for the durations logged in the callbacks.
        rewardAdLoadTime = SystemClock.elapsedRealtime();
    }

    private boolean checkLoadReward() {
        if (StarkContext.sContext == null) {
            return false;
        }

        if (!AdParamUnit.getRewardAdEnable(strategyType)) {
            return false;
        }

        if (RewardAdCache.getInstance().isEnoughCache(strategyType)) {
            return false;
        }

        // A load is allowed when no ad has been built yet or the last one is no longer loading.
        return rewardVideoAd == null || !rewardVideoAd.isLoading();
    }

    /**
     * after load failed, retry loading the ad through the retry strategy.
     */
    private void afterFailRetryLoad() {
        if (mLoadRetryStrategy != null) {

            // The retry strategy decides whether and when to call retryLoad. Each retry goes
            // through checkLoadReward again, so a full cache or a disabled tier stops it.
            mLoadRetryStrategy.startRetryLoad(StarkContext.sContext, getAdtype(), new IRetryLoadListener() {
                @Override
                public void retryLoad() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadAd(LoadType.RETRY, null);
                        }
                    });

                }
            });
        }
    }

    private void afterSuccessResetConfig() {
        if (mLoadRetryStrategy != null) {
            mLoadRetryStrategy.resetConfigAfterLoadSuccess(StarkContext.sContext, getAdtype());
        }
    }

    // retry-strategy ad type: 1000 for the high strategy, 1001 for the low one
    private int getAdtype() {
        return (strategyType == StrategyType.HIGH) ? 1000 : 1001;
    }
}
