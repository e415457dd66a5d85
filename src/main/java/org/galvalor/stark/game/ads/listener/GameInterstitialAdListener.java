package org.galvalor.stark.game.ads.listener;

/**
 * The game's interstitial events.
 */
public interface GameInterstitialAdListener {
    void onAdImpressed();

    void onAdClicked();

    void onAdClosed();
}
