/*
 * Static facade that forwards native ad calls to the NativeDispatcher singleton and holds no
 * state. It uses the banner event listener type for ad events and adds hideAd. None of its calls
 * catch exceptions, so a dispatcher failure reaches the caller.
 */
package org.galvalor.stark.game.openapi;

import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.core.NativeDispatcher;

public class NativeAd {

    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.NativeAd";

    public static void showAd() {
        NativeDispatcher.getInstance().showAd();
    }

    public static void loadAd() {
        NativeDispatcher.getInstance().loadAd(null);
    }


    public static boolean isAdReady() {
        return NativeDispatcher.getInstance().isAdReady();
    }

    public static void setAdListener(GameBannerEventAdListener gameAdListener) {
        NativeDispatcher.getInstance().setAdEventListener(gameAdListener);
    }

    public static void setAdLoadStatusListener(AdLoadListener adLoadListener) {
        NativeDispatcher.getInstance().setAdLoaderListener(adLoadListener);
    }

    public static void hideAd() {
        NativeDispatcher.getInstance().hideAd();
    }

}
