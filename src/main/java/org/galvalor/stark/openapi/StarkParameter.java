package org.galvalor.stark.openapi;

import android.text.TextUtils;

/**
 * A read-only view over its Builder that reads the builder's fields live, so setters called after
 * build() are visible.
 */
public class StarkParameter {
    public static final boolean DEBUG = false;
    public static final String TAG = "";

    private Builder builder;

    private StarkParameter(Builder builder) {
        this.builder = builder;
    }


    public String getChannelId() {
        return builder.channelId;
    }

    public String getProductId() {
        return builder.productId;
    }

    @Deprecated
    public String getProductTag() {
        return builder.productTag;
    }

    public boolean isCOPPA() {
        return builder.isCOPPA;
    }

    public int getStarkDebugType() {
        return builder.starkDebugType;
    }

    public boolean isStarkStrategyDebug() {
        return builder.starkStrategyDebug;
    }

    public String getTestAdId() {
        return builder.testAdId;
    }

    public String getFakeIp() {
        return builder.fakeIp;
    }

    public String getFakeEIp() {
        return builder.fakeEIp;
    }

    /**
     * To know it is a european influenced
     */
    public boolean isEuropean() {
        return builder.european;
    }

    /**
     * Returns the handler's strategy server url, or the default one when none is set
     */
    public String getAdStrategyServerUrl() {
        // Used when no handler is set or when the handler returns null or empty.
        String defaultServerUrl = "https://ads.example/api/policy/getAd";
        if (builder.starkUrlHandler == null) {
            return defaultServerUrl;
        }
        // The handler is asked on every call, so the url it returns can change at runtime.
        String strategyUrl = builder.starkUrlHandler.getAdStrategyServerUrl();
        if (TextUtils.isEmpty(strategyUrl)) {
            strategyUrl = defaultServerUrl;
        }
        return strategyUrl;
    }

    /**
     * Returns the handler's offer server url, or the default one when none is set
     */
    public String getAdOfferServerUrl() {
        // Same fallback rule as the strategy url: no handler, or a null or empty result, gives
        // this default.
        String defaultUrl = "https://ads.example/api/offer/getAd";
        if (builder.starkUrlHandler == null) {
            return defaultUrl;
        }
        String realUrl = builder.starkUrlHandler.getAdOfferServerUrl();
        if (TextUtils.isEmpty(realUrl)) {
            realUrl = defaultUrl;
        }
        return realUrl;
    }
    public String getAppVersionName() {
        // Unlike the other getters, this one fails fast: an unset or empty version name throws
        // IllegalArgumentException on first read, not at build().
        if(TextUtils.isEmpty(builder.appVersionName)) {
            throw new IllegalArgumentException("StarkSdk need appVersionName(as 1.0.0.1001), check StarkConfiguration$StarkParameter$Builder#setAppVersionName");
        }
        return builder.appVersionName;
    }

    public static final class Builder {
        private String channelId;
        private String productId;
        private String productTag;
        /**
         * Unset booleans stay false, the debug type stays 0 and strings stay null; only
         * appVersionName is checked when read.
         */
        private boolean isCOPPA;
        private int starkDebugType;

        private boolean starkStrategyDebug;
        private String testAdId;
        private String fakeIp;
        private String fakeEIp;
        private boolean european;
        private StarkUrlHandler starkUrlHandler;

        private String appVersionName;

        public Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        /**
         * put productId into it
         *
         * @param productId productId of offer
         * @return builder
         */
        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        @Deprecated
        public Builder setProductTag(String productTag) {
            this.productTag = productTag;
            return this;
        }

        public Builder setIsCOPPA(boolean isCOPPA) {
            this.isCOPPA = isCOPPA;
            return this;
        }

        /**
         * set the debug switch of Stark
         *
         * @param debug if open
         * @return builder
         * @deprecated use #setStarkDebugType
         * @see #setStarkDebugType(int)
         */
        @Deprecated
        public Builder setStarkDebugMode(boolean debug) {
            // true maps to debug type 1 and false to 0; StarkSDK.isStarkDebug treats any value
            // above 0 as debug on.
            setStarkDebugType(debug ? 1 : 0);
            return this;
        }

        public Builder setStarkDebug() {
            setStarkDebugType(1);
            return this;
        }

        /**
         * set the DebugType of Stark
         *
         * @param starkDebugType the debug type, 0 when off
         * @return builder
         */
        public Builder setStarkDebugType(int starkDebugType) {
            // There is no range check; negative values count as debug off because
            // StarkSDK.isStarkDebug tests for a value greater than 0.
            this.starkDebugType = starkDebugType;
            return this;
        }

        /**
         * set the debug switch of Stark StrategyDebug
         *
         * @param starkStrategyDebug if open
         * @return builder
         */
        public Builder setStarkStrategyDebug(boolean starkStrategyDebug) {
            this.starkStrategyDebug = starkStrategyDebug;
            return this;
        }

        /**
         * set the test ad id
         *
         * @param testAdId the test ad id
         * @return builder
         */
        public Builder setTestAdId(String testAdId) {
            this.testAdId = testAdId;
            return this;
        }

        /**
         * set the fake ip
         *
         * @param fakeIp the fake ip address
         * @return builder
         */
        public Builder setFakeIp(String fakeIp) {
            this.fakeIp = fakeIp;
            return this;
        }

        /**
         * set the fake ip
         *
         * @param fakeEIp the fake ip address
         * @return builder
         */
        public Builder setFakeEIp(String fakeEIp) {
            this.fakeEIp = fakeEIp;
            return this;
        }

        public Builder setStarkUrlHandler(StarkUrlHandler handler) {
            this.starkUrlHandler = handler;
            return this;
        }

        public Builder setAppVersionName(String appVersionName) {
            this.appVersionName = appVersionName;
            return this;
        }

        /**
         * set the area is European or not
         *
         * @param european the area is European nor not
         * @return builder
         */
        public Builder setEuropean(boolean european) {
            this.european = european;
            return this;
        }


        public StarkParameter build() {
            return new StarkParameter(this);
        }

    }

    /**
     * Supplies custom server urls in place of the defaults
     */
    public interface StarkUrlHandler {
        String getAdStrategyServerUrl();
        String getAdOfferServerUrl();
    }

}
