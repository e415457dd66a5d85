/*
 * Checks StarkSDK state that the example host's Application sets up at startup. It covers the
 * version code, adapter lookup by source tag, the start of Facebook Audience Network, lifecycle
 * listeners keyed by tag, and reloading config from a file. The config test writes
 * stark_global.prop into the Stark context's files directory and calls reloadConfig. It then polls
 * up to 100 rounds of 20 ms for the new timeout before asserting, because the reload is not
 * awaited directly.
 */
package org.galvalor.stark.openapi;

import static com.sylatec.example.HostTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;

import com.facebook.ads.AudienceNetworkAds;
import com.sylatec.example.ExampleActivity;

import org.galvalor.stark.common.BaseLifecycleListener;
import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StarkSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The example host's init reads stark_vc, registers and initialises its adapters. */
    @Test
    public void hostInitialisesTheSdkAndItsAdapters() {
        // No activity is started in this test, so everything checked here follows from the
        // Application's startup alone.
        assertTrue(StarkSDK.isIsInitialized());
        assertEquals(100, StarkSDK.getSdkVersionCode());
        // Source tag "an" resolves to the Facebook native adapter's class name.
        assertEquals("org.galvalor.stark.facebook.adapter.FacebookNative",
                StarkClassNameManager.getClassNameBySourceTag(app, "an"));
        assertTrue(AudienceNetworkAds.isInitialized(app));
    }

    /** The launcher becomes the main activity and its lifecycle reaches listeners by tag. */
    @Test
    public void hostLifecycleReachesListenersByTag() {
        final List<String> heard = new ArrayList<>();
        StarkLifecycleManager manager = StarkLifecycleManager.getInstance(app);
        manager.addLifecycleListener("test", new BaseLifecycleListener() {
            @Override
            public void onPause(@NonNull Activity activity) {
                heard.add("pause");
            }
        });
        // The first listener under a tag stays.
        manager.addLifecycleListener("test", new BaseLifecycleListener() {
            @Override
            public void onPause(@NonNull Activity activity) {
                heard.add("second");
            }
        });

        // setup() runs the activity through create, start and resume, and the manager then records
        // it as the main activity.
        ActivityController<ExampleActivity> host = Robolectric.buildActivity(ExampleActivity.class).setup();
        assertSame(host.get(), manager.getMainActivity());
        host.pause();
        // Only one entry is expected, "pause" from the first listener; "second" never appears.
        assertEquals(1, heard.size());
        assertEquals("pause", heard.get(0));
    }

    /** A new stark_global.prop in the app's files takes effect on reloadConfig. */
    @Test
    public void reloadedConfigClosesAPositionAndSetsTimeouts() throws IOException {
        // Before the reload, native_facebook is open and test_001 is already closed.
        assertFalse(StarkSDK.isAdPositionClosed(app, "native_facebook"));
        assertTrue("test_001 is closed by default", StarkSDK.isAdPositionClosed(app, "test_001"));
        try (FileWriter out = new FileWriter(new File(StarkGlobalParameter.getStarkContext().getFilesDir(), "stark_global.prop"))) {
            // native_facebook=0 closes that position, and ad.s.out.ms sets the strategy timeout to
            // 1234 ms. The per-source timeout is given in seconds: 7 here is read back as 7000 ms.
            out.write("native_facebook=0\nad.s.out.ms=1234\nnative_facebook.source.t.second=7\n");
        }
        StarkSDK.reloadConfig("1.0");
        // The loop stops once the new strategy timeout is visible, or after 100 rounds.
        for (int i = 0; i < 100 && StarkRemoteConfig.getAdStrategyTimeoutMs() != 1234; i++) {
            idleFor(20);
        }
        assertEquals(1234, StarkRemoteConfig.getAdStrategyTimeoutMs());
        assertTrue(StarkSDK.isAdPositionClosed(app, "native_facebook"));
        assertEquals(7000, StarkRemoteConfig.getSourceRequestTimeout("native_facebook"));
    }
}
