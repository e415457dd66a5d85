package org.galvalor.stark.game.ads.listener;

/**
 * The game's banner and native ad events.
 */
public interface GameBannerEventAdListener {
    void onAdImpressed();

    void onAdClicked();
}
