package org.galvalor.stark.facebook;

import static com.sylatec.example.HostTestSupport.await;
import static com.sylatec.example.HostTestSupport.idleFor;
import static com.sylatec.example.HostTestSupport.startHost;

import com.sylatec.example.ExampleActivity;
import com.sylatec.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdsTest {

    /** S3 and N2: a native ad fills through FacebookNative, shows, and reports impression and click. */
    @Test
    public void nativeAdFillsShowsAndCountsImpressionAndClick() {
        ExampleActivity host = startHost();
        host.loadNative("native_facebook");
        await(host, "native loaded native_facebook");
        await(host, "native impressed native_facebook");
        host.findViewById(R.id.button_install).performClick();
        await(host, "native clicked native_facebook");
    }

    /** S4: a rewarded video fills through FacebookReward, plays, rewards and closes. */
    @Test
    public void rewardedVideoFillsRewardsAndCloses() {
        ExampleActivity host = startHost();
        host.loadReward("reward_facebook");
        await(host, "reward loaded reward_facebook");
        await(host, "reward shown reward_facebook");
        await(host, "reward rewarded reward_facebook");
        await(host, "reward closed reward_facebook");
    }

    /** S6: a plain interstitial fills through FacebookInterstitial, shows and closes. */
    @Test
    public void interstitialFillsShowsAndCloses() {
        ExampleActivity host = startHost();
        host.loadInterstitial("interstitial_facebook");
        await(host, "interstitial loaded interstitial_facebook");
        await(host, "interstitial shown interstitial_facebook");
        await(host, "interstitial closed interstitial_facebook");
    }

    /** S5: the wrapper takes the kind the strategy names: interstitial and rewarded video. */
    @Test
    public void wrapperShowsInterstitialAndRewardKinds() {
        ExampleActivity host = startHost();
        host.loadInterstitialWrapper("wrapper_interstitial_facebook");
        await(host, "wrapper closed wrapper_interstitial_facebook");
        host.loadInterstitialWrapper("wrapper_reward_facebook");
        await(host, "wrapper rewarded wrapper_reward_facebook");
        await(host, "wrapper closed wrapper_reward_facebook");
    }
}
