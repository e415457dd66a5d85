/*
 * Loads rewarded video ads through two loaders, one tagged HIGH and one tagged LOW, and shows them
 * from the shared RewardAdCache, trying HIGH before LOW. Loads and shows are posted to a
 * main-thread handler, so each public call returns before the work happens. Before each show, the
 * shown ad gets an event listener that forwards reward, close, impression and click to the game's
 * GameRewardAdListener and logs each event. An impression also starts a reload on both loaders
 * that excludes the ad just shown, so the cache is refilled without the game calling loadRewardAd
 * again.
 */
package org.galvalor.stark.game.ads.reward;

import android.os.Handler;
import android.os.Looper;

import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;
import org.galvalor.stark.game.ads.cache.RewardAdCache;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.AdStrategyUtils;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.RewardVideoAd;
import org.galvalor.stark.openapi.RewardVideoEventListener;

/**
 * <desc>
 * 激励视频广告管理类.
 */
public class RewardAdManager {

    private static final String TAG = "Stark.Game.RewardAdManager";
    private static final boolean DEBUG = false;

    /**
     * Double-checked locking: volatile makes a thread that skips the synchronized block see a
     * fully built instance, and the second null check stops two threads that both saw null from
     * each creating one.
     */
    public static volatile RewardAdManager INSTANCE;
    /**
     * Bound to the main looper, so the posted load and show runnables run on the UI thread
     * whatever thread the game calls from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private GameRewardAdListener rewardAdListener;

    /**
     * Each loader carries a strategy type; showRewardAd dequeues from the cache with the same two
     * types, HIGH first.
     */
    private RewardAdLoader rewardHighAdLoader = new RewardAdLoader(StrategyType.HIGH);
    private RewardAdLoader rewardLowAdLoader = new RewardAdLoader(StrategyType.LOW);

    private RewardAdManager() {

    }

    public static RewardAdManager getInstance() {
        if (null == INSTANCE) {
            synchronized (RewardAdManager.class) {
                if (null == INSTANCE) {
                    INSTANCE = new RewardAdManager();
                }
            }
        }
        return INSTANCE;
    }

    // ------------ setListener Start ------------
    public void setRewardAdListener(GameRewardAdListener listener) {
        rewardAdListener = listener;
    }

    /**
     * The same listener goes to both loaders, so it receives load callbacks from both the high and
     * the low strategy.
     */
    public void setRewardAdLoadListener(AdLoadListener listener) {
        if (rewardHighAdLoader != null) {
            rewardHighAdLoader.setAdLoadListener(listener);
        }

        if (rewardLowAdLoader != null) {
            rewardLowAdLoader.setAdLoadListener(listener);
        }
    }
    // ------------ setListener End ------------


    // ------------ Load Start ------------
    public void loadRewardAd() {
        // When the cloud switch is off, this returns without posting anything; the reload that
        // follows an impression does not check this switch.
        if (!StarkAdCloudProp.getInstance().isRewardAdEnable()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                handleLoadRewarded(null);
            }
        });
    }

    /**
     * A null excludeAD means nothing is excluded. Both loaders are always asked, HIGH then LOW,
     * each with LoadType.NORMAL.
     */
    private void handleLoadRewarded(SingleAdsInfo excludeAD) {
        if (rewardHighAdLoader != null) {
            rewardHighAdLoader.loadAd(LoadType.NORMAL, excludeAD);
        }

        if (rewardLowAdLoader != null) {
            rewardLowAdLoader.loadAd(LoadType.NORMAL, excludeAD);
        }
    }
    // ------------ Load End ------------


    // ------------ Show Start ------------
    public boolean isRewardAdReady() {
        // Readiness is decided entirely by RewardAdCache; the manager keeps no record of its own
        // about loaded ads.
        return RewardAdCache.getInstance().isCachedValidAds();
    }

    /**
     * Fire and forget: if both queues are empty when the runnable runs, nothing is shown and no
     * game callback fires.
     */
    public void showRewardAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 优先展示高价广告
                GameBaseWrapperAd adWrapper = RewardAdCache.getInstance().dequeueAd(StrategyType.HIGH);
                if (adWrapper == null) {
                    // LOW is tried only when the HIGH queue returned no ad.
                    adWrapper = RewardAdCache.getInstance().dequeueAd(StrategyType.LOW);
                }

                if (adWrapper != null) {
                    // The listener is attached before show() so that events raised during the show
                    // reach it.
                    setRewardedAdEventListener(adWrapper);
                    adWrapper.show();
                }
            }
        });
    }

    private void setRewardedAdEventListener(final GameBaseWrapperAd rewardVideoAd) {
        ((RewardVideoAd) rewardVideoAd.getAd()).setRewardAdEventListener(new RewardVideoEventListener() {
            @Override
            public void onRewarded(RewardTerm rewardTerm) {
                // The field is read when the event fires, so replacing the listener with
                // setRewardAdListener also affects an ad that is already on screen.
                if (rewardAdListener != null) {
                    rewardAdListener.onRewarded();
                }

                // Logged with the wrapper's own strategy and load type, so reports can tell
                // high-strategy rewards from low ones.
                GameAlexLogger.logAdReward(rewardVideoAd.getStrategyType(),
                        rewardVideoAd.getLoadType(), MediationSource.STARK, AdType.REWARD);
            }

            @Override
            public void onAdClosed() {
                if (rewardAdListener != null) {
                    rewardAdListener.onAdClosed();
                }

                GameAlexLogger.logAdClose(rewardVideoAd.getStrategyType(),
                        rewardVideoAd.getLoadType(), MediationSource.STARK, AdType.REWARD);
            }

            @Override
            public void onAdImpressed() {
                if (rewardAdListener != null) {
                    rewardAdListener.onAdImpressed();
                }

                GameAlexLogger.logAdShow(rewardVideoAd.getStrategyType(),
                        rewardVideoAd.getLoadType(), MediationSource.STARK, AdType.REWARD);

                // Runs on the callback's thread rather than through the handler: AdStrategyUtils
                // derives an exclusion entry from the shown ad, and both loaders reload without
                // it.
                SingleAdsInfo excludeAD = AdStrategyUtils.filterSingleAd(rewardVideoAd);
                handleLoadRewarded(excludeAD);
            }

            @Override
            public void onAdClicked() {
                if (rewardAdListener != null) {
                    rewardAdListener.onAdClicked();
                }

                GameAlexLogger.logAdClick(rewardVideoAd.getStrategyType(),
                        rewardVideoAd.getLoadType(), MediationSource.STARK, AdType.REWARD);
            }
        });
    }
    // ------------ Show End ------------
}
