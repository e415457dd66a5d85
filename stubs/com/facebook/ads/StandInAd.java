/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): called members only. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * What every stand-in ad shares: a load answers on the main looper, with onAdLoaded, or with
 * onError for a placement id "error-<code>-...".
 */
abstract class StandInAd implements Ad {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    final String placementId;
    AdListener listener;
    boolean loaded;
    boolean destroyed;

    StandInAd(String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        load(this);
    }

    void load(final Ad self) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || destroyed) {
                    return;
                }
                if (placementId != null && placementId.startsWith("error-")) {
                    listener.onError(self, new AdError(Integer.parseInt(placementId.split("-")[1])));
                } else {
                    loaded = true;
                    listener.onAdLoaded(self);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
