/*
 * Exercises MoPub's banner, interstitial, native ad and rewarded video through the example host
 * under Robolectric. Because one JVM runs every test, a @Before step resets MoPub's static started
 * flag and the adapter's cached MoPubStarkInit before each test, so each test begins as a new
 * process would. The first test asks for an interstitial before MoPub has started, waits for the
 * start, and then runs the other ad kinds in turn. The second test starts MoPub itself before the
 * host exists.
 */
package org.galvalor.stark.networks;

import static com.sylatec.example.HostTestSupport.await;
import static com.sylatec.example.HostTestSupport.idleFor;
import static com.sylatec.example.HostTestSupport.startHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubView;
import com.sylatec.example.ExampleActivity;
import com.sylatec.library.R;

import org.galvalor.stark.mopub.adapter.init.MoPubStarkInit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** MoPub's banner, interstitial, native ad and rewarded video, and the start of its SDK. */
@RunWith(RobolectricTestRunner.class)
public class MoPubAdsTest {

    /** Each test starts in a process where MoPub has not been started. */
    @Before
    public void freshMoPub() throws Exception {
        // These are private static fields, so they are reached through reflection, and set(null,
        // …) is valid only because no instance is needed.
        Field initialized = MoPub.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // The adapter's cached instance is dropped as well, so state an earlier test kept in it
        // does not carry over into the observer count checked below.
        Field instance = MoPubStarkInit.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // This flag is public and static, so it can be reset directly, but it would otherwise keep
        // the previous test's value.
        MoPubStarkInit.isInitAfterOneMinute = false;
    }

    @Test
    public void allKindsFillAndShowOnceMoPubHasStarted() {
        ExampleActivity host = startHost();
        // This request goes out while MoPub has not yet started, so the adapter has to hold it
        // until the start completes.
        host.loadInterstitial("interstitial_mopub");
        // Each pass runs 20 ms of queued main-looper work until the SDK reports that it has
        // started.
        while (!MoPub.isSdkInitialized()) {
            idleFor(20);
        }
        // The waiting loads go out a second after MoPub has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(host, "interstitial shown interstitial_mopub");
        await(host, "interstitial closed interstitial_mopub");

        host.loadNative("banner_mopub");
        await(host, "native loaded banner_mopub");
        ViewGroup adChoice = host.findViewById(R.id.ad_choice);
        // The banner adapter places its MoPubView as the first child of the host's ad layout.
        assertTrue(adChoice.getChildAt(0) instanceof MoPubView);
        adChoice.getChildAt(0).performClick();
        await(host, "native clicked banner_mopub");

        host.loadNative("native_mopub");
        await(host, "native impressed native_mopub");
        assertEquals("MoPub native ad mp-native-1", ((TextView) host.findViewById(R.id.textview_title)).getText().toString());
        host.findViewById(R.id.native_root_view).performClick();
        await(host, "native clicked native_mopub");
        // The count is taken just before destroy, so the check is relative: for example, 3 waiting
        // observers must drop to 2.
        int waiting = MoPubStarkInit.getInstance().countObservers();
        host.shownNative().destroy();
        assertEquals(waiting - 1, MoPubStarkInit.getInstance().countObservers());

        host.loadReward("reward_mopub");
        await(host, "reward shown reward_mopub");
        await(host, "reward rewarded reward_mopub");
        await(host, "reward closed reward_mopub");
    }

    /** MoPub started by another part of the game first: Stark's MoPub loads go out all the same. */
    @Test
    public void loadsGoOutWhenMoPubWasStartedElsewhere() {
        // MoPub is started with a bare ad unit and no completion listener, as other game code
        // might do.
        MoPub.initializeSdk(RuntimeEnvironment.getApplication(), new SdkConfiguration.Builder("game-unit").build(), null);
        // Idling runs the posted start-up work, so the SDK has finished starting before the Stark
        // adapter first sees it.
        shadowOf(Looper.getMainLooper()).idle();
        ExampleActivity host = startHost();
        host.loadInterstitial("interstitial_mopub");
        await(host, "interstitial closed interstitial_mopub");
    }
}
