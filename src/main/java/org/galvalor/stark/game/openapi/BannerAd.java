/*
 * Static facade that forwards each banner call to the BannerDispatcher singleton, fetching the
 * singleton on every call and keeping no state of its own. No method here catches exceptions, so a
 * failure inside the dispatcher reaches the caller, unlike the show methods of the interstitial
 * and rewarded facades.
 */
package org.galvalor.stark.game.openapi;

import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.core.BannerDispatcher;

public class BannerAd {

    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.BannerAd";

    public static void showAd(String position) {
            BannerDispatcher.getInstance().showAd(position);
    }

    public static void loadAd() {
        BannerDispatcher.getInstance().loadAd(null);
    }


    public static boolean isAdReady() {
        return BannerDispatcher.getInstance().isAdReady();
    }

    public static void setAdListener(GameBannerEventAdListener gameAdListener) {
        BannerDispatcher.getInstance().setAdEventListener(gameAdListener);
    }

    public static void setAdLoadStatusListener(AdLoadListener adLoadListener) {
        BannerDispatcher.getInstance().setAdLoaderListener(adLoadListener);
    }

    public static void hideBannerAd() {
            BannerDispatcher.getInstance().hideBannerAd();
    }
}
