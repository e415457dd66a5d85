/*
 * The callbacks a game receives over a rewarded video's life, including the reward.
 */
package org.galvalor.stark.game.ads.listener;

/**
 * The game's rewarded-video events.
 */
public interface GameRewardAdListener {
    void onAdImpressed();

    void onAdClicked();

    void onAdClosed();

    void onRewarded();
}
