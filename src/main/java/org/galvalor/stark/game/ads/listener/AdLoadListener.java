package org.galvalor.stark.game.ads.listener;

/**
 * Told by a game ad's loader whether a load filled or failed.
 */
public interface AdLoadListener {
    void onAdLoadSuccess();

    void onAdFail(String msg);
}
