/*
 * Entry point that starts the core with the host's settings; only the first init call proceeds,
 * later ones return at once.
 */
package com.miralor;

import android.app.Application;

import internal.core.SdkCore;

public class NoxSdk {

    private static boolean initialized;

    private NoxSdk() {
    }

    public static void init(Application application, NoxConfig noxConfig) {
        synchronized (NoxSdk.class) {
            if (initialized) return;
            initialized = true;
        }
        SdkCore.getInstance().init(application, noxConfig);
    }
}
