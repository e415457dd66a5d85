/*
 * Checks that tracking URLs that fail are kept in CacheStore's in-memory map and in RetryStore,
 * sent again after growing delays, and dropped once they go through or run out of retries. Each
 * test drives the code through the test server, which counts requests per path. Each test also
 * moves Robolectric's main looper clock forward so that scheduled resends fire without real
 * waiting. tearDown empties both stores after every test, so no entry left by one test can
 * schedule a resend in the next.
 */
package org.galvalor.stark.core.task;

import static com.sylatec.example.HostTestSupport.await;
import static com.sylatec.example.HostTestSupport.awaitThat;
import static com.sylatec.example.HostTestSupport.idleFor;
import static com.sylatec.example.HostTestSupport.startHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sylatec.example.ExampleActivity;
import com.sylatec.library.R;

import org.galvalor.stark.core.task.store.RetryStore;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import standin.StarkServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * The one application context that both stores' getInstance calls are keyed on.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final StarkServer server = StarkServer.get();

    @After
    public void tearDown() {
        // Empties the in-memory map and then removes every stored URL by key, so neither store
        // carries entries into the next test.
        CacheStore.instance.getInstance(app).getAll().clear();
        RetryStore store = RetryStore.instance.getInstance(app);
        for (String url : store.getAll().keySet()) store.remove(url);
    }

    private int hits(String url) {
        // The server looks requests up by a path relative to its base URL, so the base prefix is
        // cut off. For example, base + "track/view/fail-s9" is counted under "track/view/fail-s9".
        return server.requests(url.substring(server.baseUrl().length())).size();
    }

    private void awaitHits(String url, int count) {
        awaitThat(count + " hits of " + url, () -> hits(url) == count);
    }

    /** Waits until the url's retry (number count) is scheduled on CacheStore's thread. */
    private void awaitRetryScheduled(String url, int count) {
        awaitThat("retry " + count + " of " + url, () -> {
            // A retry count equal to count means the store has recorded that attempt for the URL.
            // A missing entry never matches.
            RetryEntry entry = CacheStore.instance.getInstance(app).getAll().get(url);
            return entry != null && entry.getRetryCount() == count;
        });
        // The short idle after the count matches gives the scheduling step time to complete before
        // the caller moves the looper clock.
        idleFor(100);
    }

    private static void advance(int seconds) {
        // Runs every main-looper task due within the given seconds, which is how the delayed
        // resends are made to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * A shown native ad sends its impression and click URLs; the one that fails is stored and
     * sent again 10 s later.
     */
    @Test
    public void failedImpressionUrlIsStoredAndRetried() throws Exception {
        JSONObject entry = server.placement("native_facebook");
        JSONObject source = entry.getJSONArray("adorder").getJSONArray(0).getJSONObject(0);
        // The view URL is the one the test expects to fail and be stored, while the click URL is
        // expected to go through once.
        source.put("viewTrack", new JSONArray().put("{server}track/view/fail-s9"));
        source.put("clickTrack", new JSONArray().put("{server}track/click/s9"));
        // Registers the edited placement under its own name, which the host then loads.
        server.putPlacement("native_facebook_tracking", entry);
        String view = server.baseUrl() + "track/view/fail-s9";

        ExampleActivity host = startHost();
        host.loadNative("native_facebook_tracking");
        await(host, "native impressed native_facebook_tracking");
        awaitHits(view, 1);
        awaitRetryScheduled(view, 1);
        // The stored entry's type is "imp", which marks it as the impression URL rather than the
        // click.
        assertEquals("imp", RetryStore.instance.getInstance(app).getAll().get(view).getType());
        host.findViewById(R.id.button_install).performClick();
        awaitHits(server.baseUrl() + "track/click/s9", 1);

        // Ten seconds is the first retry delay, so exactly one more request to the view URL is
        // expected.
        advance(10);
        awaitHits(view, 2);
    }

    /** A failing URL is retried after 10 s, 60 s and 300 s, then dropped from memory and database. */
    @Test
    public void failingUrlIsRetriedThreeTimesThenDropped() {
        String url = server.baseUrl() + "track/click/fail-steps";
        TrackingSender.sendTrackingUrl(new ArrayList<>(Collections.singletonList(url)), app, null, TrackingSender.clickType());
        awaitHits(url, 1);
        // Each pass checks that a retry fires at its delay and not before. For example, in the
        // first pass the hit count is still 1 after 9 s and reaches 2 at 10 s.
        int[] delays = {10, 60, 300};
        for (int i = 0; i < delays.length; i++) {
            awaitRetryScheduled(url, i + 1);
            // Stops one second short of the delay, so the count must still equal the attempts made
            // so far.
            advance(delays[i] - 1);
            idleFor(300);
            assertEquals(i + 1, hits(url));
            advance(1);
            awaitHits(url, i + 2);
        }
        // After the third retry fails, four requests have been made in all, and the entry must be
        // gone from both the memory map and the database.
        awaitThat("entry dropped", () -> !CacheStore.instance.getInstance(app).getAll().containsKey(url)
                && !RetryStore.instance.getInstance(app).getAll().containsKey(url));
        // Another 600 s with no new request shows that nothing is still scheduled for the dropped
        // URL.
        advance(600);
        idleFor(300);
        assertEquals(4, hits(url));
    }

    /** At start, the stored URLs are taken into memory and sent again; one that goes through is forgotten. */
    @Test
    public void storedUrlsAreSentAgainAtStart() {
        String url = server.baseUrl() + "track/view/stored";
        // Seeds only the database; the in-memory map is empty until start reads it.
        RetryStore.instance.getInstance(app).save(new RetryEntry(url, TrackingSender.impressionType(), 1L));

        // start takes the stored entry into memory and schedules its resend, which the helper then
        // sees at retry count 1.
        TrackingInitializer.getInstance(app).start();
        awaitRetryScheduled(url, 1);
        advance(10);
        awaitHits(url, 1);
        // A resend that goes through removes the URL from memory and from the database.
        awaitThat("entry forgotten", () -> !CacheStore.instance.getInstance(app).getAll().containsKey(url));
        assertNull(RetryStore.instance.getInstance(app).getAll().get(url));
    }
}
