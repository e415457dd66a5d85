package com.sylatec.example;

import static com.sylatec.example.HostTestSupport.await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example host under Robolectric, its Android host:
 * {@code mvn -B -q test -Dtest=ExampleHost}. The Application starts with the run (and with it the
 * stand-in ad server); the launcher activity is then created and resumed, and the host game loads
 * and shows its ads. Each step prints what it did.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void start() {
        ExampleActivity host = HostTestSupport.startHost();
        host.loadNative("native_facebook");
        await(host, "native impressed native_facebook");
        host.loadReward("reward_facebook");
        await(host, "reward closed reward_facebook");
        host.loadInterstitialWrapper("wrapper_interstitial_facebook");
        await(host, "wrapper closed wrapper_interstitial_facebook");
        host.loadInterstitial("interstitial_facebook");
        await(host, "interstitial closed interstitial_facebook");
    }
}
