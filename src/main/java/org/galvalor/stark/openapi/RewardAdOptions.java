/*
 * Options for loading reward ads, read live from the Builder that built them, so builder changes
 * made after build still show through the getters.
 */
package org.galvalor.stark.openapi;

import java.util.ArrayList;

import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.SingleAdsInfo;

public class RewardAdOptions implements AdOptions {
    private Builder builder;

    RewardAdOptions(Builder builder) {
        this.builder = builder;
    }

    @Override
    public boolean isMuted() {
        return builder.muted;
    }

    @Override
    public long getSourceTimeout() {
        return builder.sourceTimeout;
    }

    @Override
    public long getBestWaitingTime() {
        return builder.bestWaitingTime;
    }

    @Override
    public String getDefaultStrategy() {
        return builder.defaultStrategy;
    }

    @Override
    public ArrayList<SingleAdsInfo> getGameAdCacheType() {
        // Unlike NativeAdOptions, this list has no default and is null unless setGameAdCacheType
        // was called.
        return builder.gameAdCacheType;
    }

    public static final class Builder {
        private long sourceTimeout;
        private long bestWaitingTime;
        private String defaultStrategy;
        private ArrayList<SingleAdsInfo> gameAdCacheType;
        /**
         * Only muted starts at a non-default value; the timeouts start at 0 and the strategy at
         * null.
         */
        private boolean muted = true;

        public Builder setSourceTimeout(long sourceTimeout) {
            this.sourceTimeout = sourceTimeout;
            return this;
        }

        public Builder setBestWaitingTime(long bestWaitingTime) {
            this.bestWaitingTime = bestWaitingTime;
            return this;
        }
        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setDefaultStrategy(String defaultStrategy) {
            this.defaultStrategy = defaultStrategy;
            return this;
        }
        public Builder setGameAdCacheType(ArrayList<SingleAdsInfo> gameAdCacheType) {
            // Keeps the given list itself rather than a copy, so later changes to it are seen
            // through getGameAdCacheType.
            this.gameAdCacheType = gameAdCacheType;
            return this;
        }
        public RewardAdOptions build() {
            return new RewardAdOptions(this);
        }
    }
}
