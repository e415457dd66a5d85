/*
 * Stand-in for the maker's update engine core (not served by any registry): it keeps the host's
 * Application and NoxConfig for the rest of the engine. There is no update server.
 */
package internal.core;

import android.app.Application;
import android.content.Context;

import com.miralor.NoxConfig;

public final class SdkCore {
    private static final SdkCore INSTANCE = new SdkCore();

    private Context context;
    private NoxConfig config;

    private SdkCore() {
    }

    public static SdkCore getInstance() {
        return INSTANCE;
    }

    public void init(Application application, NoxConfig noxConfig) {
        context = application.getApplicationContext();
        config = noxConfig;
    }

    public Context getContext() {
        return context;
    }

    public NoxConfig getConfig() {
        return config;
    }
}
