/*
 * Checks that the analytics events of one native placement reach the host's reporter with the
 * expected ids, order, content and flush flag, and that the matching POLARIS lines are logged.
 * PLACEMENT reuses native_facebook's strategy under its own id, so filtering on adpos_id_s
 * separates this test's events from any others. tearDown clears the logged events after each test.
 */
package org.galvalor.stark.core.bodensee;

import static com.sylatec.example.HostTestSupport.await;
import static com.sylatec.example.HostTestSupport.awaitThat;
import static com.sylatec.example.HostTestSupport.startHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylatec.example.ExampleActivity;
import com.sylatec.example.ExampleEventsReporter;
import com.sylatec.library.R;

import org.alex.analytics.AnalyticsLoggers;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.StarkServer;

@RunWith(RobolectricTestRunner.class)
public class AdEventsTest {
    private static final String PLACEMENT = "native_facebook_events";

    @After
    public void tearDown() {
        AnalyticsLoggers.reset();
    }

    /** The ad events of this test's placement that reached the host, in order. */
    private static List<AnalyticsLoggers.Event> events() {
        List<AnalyticsLoggers.Event> out = new ArrayList<>();
        for (AnalyticsLoggers.Event e : AnalyticsLoggers.events(ExampleEventsReporter.LOGGER)) {
            // Unlike awaitFill, this assumes every logged event has params.
            if (PLACEMENT.equals(e.params.getString("adpos_id_s"))) out.add(e);
        }
        return out;
    }

    private static List<Integer> ids(List<AnalyticsLoggers.Event> events) {
        List<Integer> ids = new ArrayList<>();
        for (AnalyticsLoggers.Event e : events) ids.add(e.eventId);
        return ids;
    }

    /**
     * A native ad's strategy, fill, unit fill, impression and click events reach the host's
     * reporter (the click flushed, the fill with the creative's analysis), and its Polaris lines.
     */
    @Test
    public void nativeAdEventsReachTheHost() throws Exception {
        ExampleActivity host = startHost();
        StarkServer server = StarkServer.get();
        // server.placement returns native_facebook's configured strategy, which is registered
        // again under PLACEMENT.
        server.putPlacement(PLACEMENT, server.placement("native_facebook"));
        host.loadNative(PLACEMENT);
        await(host, "native impressed " + PLACEMENT);
        host.findViewById(R.id.button_install).performClick();
        // The test waits for id 67245685, which it treats as the click event, before reading the
        // full list.
        awaitThat("click event", () -> ids(events()).contains(67245685));

        List<AnalyticsLoggers.Event> events = events();
        List<Integer> ids = ids(events);
        // Exactly five events: the first three may come in any order, so they are compared as a
        // set, while the last two must be 67246453 and then the click.
        assertEquals(5, ids.size());
        assertEquals(new HashSet<>(Arrays.asList(84042869, 67246709, 67246965)), new HashSet<>(ids.subList(0, 3)));
        assertEquals(Arrays.asList(67246453, 67245685), ids.subList(3, 5));
        // The fill event is found by its id, and its params must carry the advertiser from the
        // creative and result code "200".
        AnalyticsLoggers.Event fill = events.get(ids.indexOf(67246709));
        assertEquals("Stand-in advertiser", fill.params.getString("advertiser_s"));
        assertEquals("200", fill.params.getString("result_code_s"));
        assertTrue(events.get(4).flush);

        List<String> polaris = new ArrayList<>();
        // POLARIS events hold a JSON line each; only this placement's event_id values are kept,
        // and no click line is expected among them.
        for (AnalyticsLoggers.Event e : AnalyticsLoggers.events("POLARIS")) {
            JSONObject line = new JSONObject(e.text);
            if (PLACEMENT.equals(line.getString("adpos_id"))) polaris.add(line.getString("event_id"));
        }
        assertEquals(Arrays.asList("ad_request", "ad_fill", "ad_impression"), polaris);
    }
}
