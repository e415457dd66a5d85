/*
 * Read-only view over a NativeAdOptions.Builder: build passes the builder itself, and each getter
 * reads the builder's field at call time. Because the reference is kept, setter calls made on the
 * builder after build still change what an already built options object reports.
 */
package org.galvalor.stark.openapi;

import java.util.ArrayList;

import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.SingleAdsInfo;

public class NativeAdOptions implements AdOptions {
    private Builder builder;
    NativeAdOptions(Builder builder) {
        this.builder = builder;
    }


    public boolean shouldPrepareIcon() {
        return builder.prepareIcon;
    }

    public boolean shouldPrepareBanner() {
        return builder.prepareBanner;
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
    public ArrayList<SingleAdsInfo> getGameAdCacheType() {
        // No Builder setter touches this list, so it stays the empty list created with the builder
        // unless a caller changes the returned list.
        return  builder.gameAdCacheType;
    }

    public NativeAdContainerType getNativeAdContainerType() {
        return builder.nativeAdContainerType;
    }
    public NativeAdStyle getNativeAdStyle() {
        // Null unless setNativeAdStyle was called, since the builder gives it no default.
        return builder.nativeAdStyle;
    }
    @Override
    public String getDefaultStrategy() {
        // Null unless setDefaultStrategy was called.
        return builder.defaultStrategy;
    }

    public enum NativeAdContainerType {
        ACTIVITY_LIST,
        ACTIVITY_CARD,
        WINDOW_FOR_LIST,
        WINDOW_FOR_CARD,
        /**
         * Used when setNativeAdContainer is never called.
         */
        UN_KNOW
    }
    public enum  NativeAdStyle{
        NATIVE_CARD,
        NATIVE_BANNER
    }

    public static final class Builder {
        /**
         * Both timeouts are 0 when their setters are not called.
         */
        private long sourceTimeout;
        private long bestWaitingTime;
        private String defaultStrategy;
        private boolean prepareIcon = false;
        private boolean prepareBanner = false;
        /**
         * Muted defaults to true, unlike the two prepare flags, which default to false.
         */
        private boolean muted = true;
        private NativeAdContainerType nativeAdContainerType = NativeAdContainerType.UN_KNOW;
        private NativeAdStyle nativeAdStyle;
        private ArrayList<SingleAdsInfo> gameAdCacheType = new ArrayList<>();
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

        public Builder setPrepareIcon(boolean prepareIcon) {
            this.prepareIcon = prepareIcon;
            return this;
        }

        public Builder setPrepareBanner(boolean prepareBanner) {
            this.prepareBanner = prepareBanner;
            return this;
        }

        public Builder setNativeAdContainer(NativeAdContainerType type) {
            // Null is stored as given and replaces the UN_KNOW default.
            this.nativeAdContainerType = type;
            return this;
        }

        public Builder setNativeAdStyle(NativeAdStyle type) {
            this.nativeAdStyle = type;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }

}
