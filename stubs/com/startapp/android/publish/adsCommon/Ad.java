/* Stand-in for StartApp's ad base (ad service, not rebuilt): an ad is ready between its load and its show. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class Ad {
    protected final Context context;
    protected boolean ready;

    public Ad(Context context) {
        this.context = context;
    }

    public boolean isReady() {
        return ready;
    }

    /** Answers a load on the main looper. */
    protected void answer(final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null) {
                listener.onReceiveAd(this);
            }
        });
    }
}
