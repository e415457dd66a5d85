/*
 * Stand-in for the display.io SDK controller (ad service, not rebuilt): c() is the one instance;
 * a(activity, appKey) starts it and tells the init listener on the main looper; a(placement) gives
 * a started SDK's placement.
 */
package io.display.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class d_2 {
    private static final d_2 INSTANCE = new d_2();
    private volatile boolean initialized;
    private io.display.sdk.d.d_2 initListener;

    private d_2() {
    }

    public static d_2 c() {
        return INSTANCE;
    }

    public boolean d() {
        return initialized;
    }

    public void a(io.display.sdk.d.d_2 listener) {
        initListener = listener;
    }

    public void a(Activity activity, final String appKey) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = !TextUtils.isEmpty(appKey);
            if (initListener == null) {
                return;
            }
            if (initialized) {
                initListener.onInit();
            } else {
                initListener.onInitError("no app key");
            }
        });
    }

    public h a(String placementId) throws io.display.sdk.c.b_2 {
        if (!initialized || TextUtils.isEmpty(placementId)) {
            throw new io.display.sdk.c.b_2("placement " + placementId + " is not available");
        }
        return new h();
    }

    public void m() {
        initListener = null;
    }
}
