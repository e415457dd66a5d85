/*
 * Read-only settings for ad loading: default strategy, timeouts, mute flag and cached ad types.
 */
package org.galvalor.stark.core;

import java.util.ArrayList;

public interface AdOptions {
    String getDefaultStrategy();
    long getSourceTimeout();
    long getBestWaitingTime();
    boolean isMuted();
    ArrayList<SingleAdsInfo> getGameAdCacheType();
}
