/*
 * Lazily creates one reader over the prop file named by PROP_FILE, built on the application
 * context, and exposes a test app key that defaults to the empty string. getInstance uses
 * double-checked locking on a volatile field. Once the instance exists, the Context passed to
 * later calls is ignored.
 */
package org.galvalor.stark.game.ads.config;

import android.content.Context;

import common.config.BasePropConfig;

public class IronsourceConfigProp extends BasePropConfig {
    public static final String PROP_FILE = "is_config.prop";
    private static final String IS_TEST_APPKEY = "is.test.appkey";


    private static volatile IronsourceConfigProp mInstance = null;

    private IronsourceConfigProp(Context context) {
        super(context, PROP_FILE);
    }

    /**
     * get test app key
     * @return test app key, empty if not configured
     */
    public String getTestAppkey() {
        return get(IS_TEST_APPKEY, "");
    }

    public static IronsourceConfigProp getInstance(Context context) {
        if (mInstance == null) {
            synchronized (IronsourceConfigProp.class) {
                if (mInstance == null) {
                    mInstance = new IronsourceConfigProp(context.getApplicationContext());
                }
            }
        }

        return mInstance;
    }
}
