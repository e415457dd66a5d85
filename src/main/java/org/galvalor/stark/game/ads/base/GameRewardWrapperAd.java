/*
 * Same adapter as the interstitial wrapper, but around a RewardVideoAd: queries forward to the
 * held ad or return a neutral default when it is absent. Load and strategy types are kept as
 * separate fields set through setters.
 */
package org.galvalor.stark.game.ads.base;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.openapi.RewardVideoAd;

public class GameRewardWrapperAd extends GameBaseWrapperAd {

    /**
     * Null until setRewardVideoAd runs; until then getAd returns null and show and destroy do
     * nothing.
     */
    private RewardVideoAd mRewardVideoAd;
    private LoadType loadType;
    private StrategyType strategyType;


    public void setLoadType(LoadType type) {
        loadType = type;
    }

    public void setStrategyType(StrategyType type) {
        strategyType = type;
    }

    public void setRewardVideoAd(RewardVideoAd ad) {
        mRewardVideoAd = ad;
    }

    @Override
    public BaseWrapperAd getAd() {
        if (mRewardVideoAd != null) {
            return mRewardVideoAd;
        }
        return null;
    }

    @Override
    public boolean isAdLoaded() {
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.isAdLoaded();
        }
        return false;
    }

    @Override
    public boolean isExpired() {
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.isExpired();
        }
        // An absent ad is not expired but also not loaded, so isValidAd still rejects it.
        return false;
    }

    @Override
    public String getSampleClassName() {
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.getSampleClassName();
        }
        return "";
    }

    @Override
    public void destroy() {
        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroy();
        }
    }

    @Override
    public String getSourceTag() {
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.getSourceTag();
        }
        return "";
    }

    @Override
    public int getWeight() {
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.getWeight();
        }
        // Zero sorts an empty wrapper behind weighted ads, since the cache orders pools by weight,
        // highest first.
        return 0;
    }

    @Override
    public void show() {
        if (mRewardVideoAd != null) {
            mRewardVideoAd.show();
        }
    }

    @Override
    public LoadType getLoadType() {
        return loadType;
    }

    @Override
    public StrategyType getStrategyType() {
        // Null until setStrategyType is called; the cache keys pools by the StrategyType passed to
        // enqueuedAd, not by this value.
        return strategyType;
    }

    @Override
    public String getPlacementId() {
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.getPlacementId();
        }
        return "";
    }

    @Override
    public Singleton.SingletonType getSingletonType() {
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.getSingletonType();
        }
        // Without an ad the wrapper counts as a non-singleton, so compareSingleAdCost returns at
        // once for it.
        return Singleton.SingletonType.NONE;
    }
}
