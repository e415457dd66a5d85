package org.galvalor.stark.game.adapter;

import static com.sylatec.example.HostTestSupport.await;
import static com.sylatec.example.HostTestSupport.loadUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylatec.example.ExampleActivity;
import com.sylatec.example.ExampleApplication;
import com.sylatec.example.ExampleGameApplication;
import com.sylatec.example.HostTestSupport;

import org.galvalor.stark.game.openapi.InterstitialAd;
import org.galvalor.stark.game.openapi.RewardVideoAd;
import org.galvalor.stark.openapi.StarkClassNameManager;
import org.galvalor.stark.openapi.StarkSDK;
import org.galvalor.stark.startapp.adapter.StartAppRewardAd;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Rewarded video, interstitial and analytics in a game whose only ad code is the layer: its Stark ads start the SDK themselves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class)
public class StarkSdkInitTest {

    @Test
    public void layerAdsStartTheSdkWithTheLayersListUrlsAndLogger() {
        ExampleActivity game = HostTestSupport.startHost();
        loadUntil("game reward", game.gameAds::loadReward, RewardVideoAd::isAdReady);
        game.gameAds.showReward();
        await(game, "game reward rewarded");
        loadUntil("game interstitial", game.gameAds::loadInterstitial, InterstitialAd::isAdReady);
        game.gameAds.showInterstitial();
        await(game, "game interstitial closed");
        assertTrue(StarkSDK.isIsInitialized());
        // the names in the list that no class answers are passed over: its last adapter is started
        assertEquals(StartAppRewardAd.class.getName(),
                StarkClassNameManager.getClassNameBySourceTag(RuntimeEnvironment.getApplication(), "sar"));
        assertTrue(ExampleApplication.ANALYTICS.stream().anyMatch(e -> e.logger.equals("StarkSDK")));
    }
}
