/*
 * Static facade that forwards interstitial calls to the InterstitialDispatcher singleton, holding
 * no state of its own.
 */
package org.galvalor.stark.game.openapi;

import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;
import org.galvalor.stark.game.core.InterstitialDispatcher;

public class InterstitialAd {

    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.InterstitialAd";

    public static void showAd() {
        // Catching Throwable swallows Errors as well as exceptions, so a failed show gives the
        // caller nothing back; loadAd, isAdReady and the listener setters are not wrapped and let
        // failures through.
        try {
            InterstitialDispatcher.getInstance().showAd();
        } catch (Throwable e) {
            // failures while showing are ignored
        }
    }

    public static void loadAd() {
        InterstitialDispatcher.getInstance().loadAd(null);
    }


    public static boolean isAdReady() {
        return InterstitialDispatcher.getInstance().isAdReady();
    }

    public static void setAdListener(GameInterstitialAdListener gameAdListener) {
        InterstitialDispatcher.getInstance().setAdListener(gameAdListener);
    }

    public static void setAdLoadStatusListener(AdLoadListener adLoadListener) {
        InterstitialDispatcher.getInstance().setAdLoaderListener(adLoadListener);
    }
}
