/*
 * Static facade that forwards rewarded video calls to the RewardedDispatcher singleton, holding no
 * state of its own.
 */
package org.galvalor.stark.game.openapi;

import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.core.RewardedDispatcher;

public class RewardVideoAd {

    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.RewardVideoAd";

    public static void showAd() {
        // Any Throwable raised while showing is swallowed, so the caller sees neither exceptions
        // nor Errors; loading, readiness checks and the listener setters are not wrapped.
        try {
        RewardedDispatcher.getInstance().showAd();
        } catch (Throwable e) {
            // failures while showing are ignored
        }
    }

    public static void loadAd() {
        RewardedDispatcher.getInstance().loadAd(null);
    }


    public static boolean isAdReady() {
        return RewardedDispatcher.getInstance().isAdReady();
    }

    public static void setAdListener(GameRewardAdListener gameAdListener) {
        RewardedDispatcher.getInstance().setAdListener(gameAdListener);
    }

    public static void setAdLoadStatusListener(AdLoadListener adLoadListener) {
        RewardedDispatcher.getInstance().setAdLoaderListener(adLoadListener);
    }
}
