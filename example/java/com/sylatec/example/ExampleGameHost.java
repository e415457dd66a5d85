package com.sylatec.example;

import static com.sylatec.example.HostTestSupport.await;

import org.galvalor.stark.game.openapi.InterstitialAd;
import org.galvalor.stark.game.openapi.RewardVideoAd;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the second example host, a game whose only ad code is the game-ad layer, under
 * Robolectric: {@code mvn -B -q test -Dtest=ExampleGameHost}. The launcher is created, and a
 * rewarded video and an interstitial load and show through the layer's Stark ads, which start the
 * SDK themselves. Each step, and each analytics event ("StarkSDK" ones among them), is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class)
public class ExampleGameHost {

    @Test
    public void start() {
        ExampleActivity game = HostTestSupport.startHost();
        HostTestSupport.loadUntil("game reward", game.gameAds::loadReward, RewardVideoAd::isAdReady);
        game.gameAds.showReward();
        await(game, "game reward closed");
        HostTestSupport.loadUntil("game interstitial", game.gameAds::loadInterstitial, InterstitialAd::isAdReady);
        game.gameAds.showInterstitial();
        await(game, "game interstitial closed");
    }
}
