/*
 * Adapts an InterstitialWrapperAd to the GameBaseWrapperAd contract so the caches can pool it
 * beside reward ads. Most queries forward to the wrapped ad and fall back to a neutral value while
 * none is set, so callers need no null check. Load and strategy types are stored here through
 * their setters rather than read from the ad.
 */
package org.galvalor.stark.game.ads.base;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.openapi.InterstitialWrapperAd;

public class GameInterstitialWrapperAd extends GameBaseWrapperAd {

    /**
     * Null until setInterstitialWrapperAd is called; every forwarding method below checks it
     * first.
     */
    private InterstitialWrapperAd mInterstitialWrapperAd;
    private LoadType loadType;
    private StrategyType strategyType;

    public void setInterstitialWrapperAd(InterstitialWrapperAd ad) {
        mInterstitialWrapperAd = ad;
    }

    public void setLoadType(LoadType type) {
        loadType = type;
    }

    public void setStrategyType(StrategyType type) {
        strategyType = type;
    }

    @Override
    public BaseWrapperAd getAd() {
        if (mInterstitialWrapperAd != null) {
            return mInterstitialWrapperAd;
        }
        return null;
    }

    @Override
    public boolean isAdLoaded() {
        if (mInterstitialWrapperAd != null) {
            return mInterstitialWrapperAd.isAdLoaded();
        }
        // Without an ad this reports not loaded, so BaseAdCache.isValidAd treats the wrapper as
        // invalid and the cache sweeps can drop it.
        return false;
    }

    @Override
    public boolean isExpired() {
        if (mInterstitialWrapperAd != null) {
            return mInterstitialWrapperAd.isExpired();
        }
        return false;
    }

    @Override
    public String getSampleClassName() {
        if (mInterstitialWrapperAd != null) {
            return mInterstitialWrapperAd.getSampleClassName();
        }
        return "";
    }

    @Override
    public void destroy() {
        if (mInterstitialWrapperAd != null) {
            mInterstitialWrapperAd.destroy();
        }
    }

    @Override
    public String getSourceTag() {
        if (mInterstitialWrapperAd != null) {
            return mInterstitialWrapperAd.getSourceTag();
        }
        return "";
    }

    @Override
    public int getWeight() {
        if (mInterstitialWrapperAd != null) {
            return mInterstitialWrapperAd.getWeight();
        }
        // Zero weight places an empty wrapper after any positively weighted ad in the caches'
        // descending sort.
        return 0;
    }

    @Override
    public void show() {
        if (mInterstitialWrapperAd != null) {
            mInterstitialWrapperAd.show();
        }
    }

    @Override
    public LoadType getLoadType() {
        // Returns whatever setLoadType stored, or null if it was never called.
        return loadType;
    }

    @Override
    public StrategyType getStrategyType() {
        return strategyType;
    }

    @Override
    public String getPlacementId() {
        if (mInterstitialWrapperAd != null) {
            return mInterstitialWrapperAd.getPlacementId();
        }
        return "";
    }

    @Override
    public Singleton.SingletonType getSingletonType() {
        if (mInterstitialWrapperAd != null) {
            return mInterstitialWrapperAd.getSingletonType();
        }
        // NONE makes the cache skip singleton replacement and leave this wrapper out of
        // getCachedAdsInfo.
        return Singleton.SingletonType.NONE;
    }
}
