package org.galvalor.stark.mopub.adapter.opt;

import android.app.Application;

/**
 * Holds the application the MoPub native adapter was started in; registering again keeps the first.
 */
public final class MpOptHelper {
    private static Application application;

    private MpOptHelper() {
    }

    public static synchronized void register(Application app) {
        if (application == null && app != null) {
            application = app;
        }
    }
}
