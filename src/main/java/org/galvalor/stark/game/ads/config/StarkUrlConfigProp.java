/*
 * Holds one reader over the PROP_FILE prop file that supplies the ad strategy and ad offer server
 * URLs, and passes a built-in default URL to get for each. getInstance creates the reader lazily
 * with double-checked locking on the application context. reload replaces it with a new reader, so
 * later getInstance calls return the new object. References taken before reload keep the old one.
 */
package org.galvalor.stark.game.ads.config;

import android.content.Context;

import common.config.BasePropConfig;

public class StarkUrlConfigProp extends BasePropConfig {
    public static final String PROP_FILE = "stark_config_url.prop";
    private static final String KEY_URL_STARK_STRATEGY = "stark.strategy.url";
    private static final String KEY_URL_STARK_ATHENA = "stark.athene.url";


    private static volatile StarkUrlConfigProp mInstance = null;

    private StarkUrlConfigProp(Context context) {
        super(context, PROP_FILE);
    }

    /**
     * get stark ad strategy
     * @return strategy server url
     */
    public String getAdStrategyServerUrl() {
        return get(
                KEY_URL_STARK_STRATEGY,
                "https://adserver.example/api/policy/getAd");
    }

    /**
     * get stark ad offer
     * @return offer server url
     */
    public String getAdOfferServerUrl() {
        return get(
                KEY_URL_STARK_ATHENA,
                "https://adserver.example/api/athene/getAd");
    }

    /**
     * Once the instance exists, the Context argument is ignored; only the first call's application
     * context is used.
     */
    public static StarkUrlConfigProp getInstance(Context context) {
        if (mInstance == null) {
            synchronized (StarkUrlConfigProp.class) {
                if (mInstance == null) {
                    mInstance = new StarkUrlConfigProp(context.getApplicationContext());
                }
            }
        }

        return mInstance;
    }
    /**
     * Assigns under the same class lock as getInstance, and the volatile write lets the
     * unsynchronized first check see the new instance.
     */
    public static void reload(Context context) {
        synchronized (StarkUrlConfigProp.class) {
            mInstance = new StarkUrlConfigProp(context.getApplicationContext());
        }
    }
}
