/*
 * Abstract contract through which the ad caches handle interstitial and reward ads alike:
 * readiness and expiry, weight for ordering, source tag, placement and singleton type for
 * replacement, plus show and destroy.
 */
package org.galvalor.stark.game.ads.base;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.StrategyType;

public abstract class GameBaseWrapperAd {

    abstract public BaseWrapperAd getAd();

    abstract public boolean isAdLoaded();
    abstract public boolean isExpired();
    abstract public String getSampleClassName();
    abstract public void destroy();
    abstract public String getSourceTag();
    abstract public int getWeight();
    abstract public void show();
    abstract public LoadType getLoadType();
    abstract public StrategyType getStrategyType();
    abstract public String getPlacementId();
    abstract public Singleton.SingletonType getSingletonType();
}
