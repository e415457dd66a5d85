/*
 * Exercises strategy fetching through host loads against StarkServer. strategyRequests counts a
 * placement's strategy requests by searching each request body for its adpid. failPlacement
 * installs a raw JSON response for a placement. The cases cover memory caching, falling through to
 * a later group, mapping server errors to the host's failure names, default tags, storing a
 * placement without sources, and a closed position and timeout set through the global prop file.
 */
package org.galvalor.stark.core.strategy;

import static com.sylatec.example.HostTestSupport.await;
import static com.sylatec.example.HostTestSupport.idleFor;
import static com.sylatec.example.HostTestSupport.startHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylatec.example.ExampleActivity;

import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.loader.StrategyStore;
import org.galvalor.stark.core.strategy.model.AdPlacementInfo;
import org.galvalor.stark.openapi.StarkSDK;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.galvalor.stark.core.StarkGlobalParameter;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;

import standin.StarkServer;

/** Strategies come from the server, then from memory; failures map to AdErrorCode. */
@RunWith(RobolectricTestRunner.class)
public class StrategyServiceTest {

    private static int strategyRequests(String placementId) {
        int n = 0;
        for (StarkServer.Request r : StarkServer.get().requests(StarkServer.STRATEGY_PATH)) {
            // The match is on the request's JSON text, so "adpid":"<id>" must appear exactly in
            // that form.
            if (r.text().contains("\"adpid\":\"" + placementId + "\"")) n++;
        }
        return n;
    }

    private static void failPlacement(String placementId, String json) throws Exception {
        StarkServer.get().putPlacement(placementId, new JSONObject(json));
    }

    @Test
    public void serverStrategyIsCachedThenGroupsFallThrough() {
        ExampleActivity host = startHost();
        host.loadNative("native_facebook");
        await(host, "native loaded native_facebook");
        host.loadNative("native_facebook");
        // The second load has no await, so idling 500 ms gives a second strategy request time to
        // reach the server before counting.
        idleFor(500);
        assertEquals("second load served from memory", 1, strategyRequests("native_facebook"));

        // The first group's only source fails (no fill); the second group's fills.
        host.loadNative("fallthrough_facebook");
        await(host, "native loaded fallthrough_facebook");
    }

    @Test
    public void serverErrorsMapToAdErrorCodes() throws Exception {
        ExampleActivity host = startHost();
        // Four response shapes: HTTP 500; result 0 with an error code; a non-zero resCode; and
        // resCode "0" with an empty adorder. p_unknown is given no response at all.
        failPlacement("p_http", "{\"httpStatus\":500}");
        failPlacement("p_result", "{\"result\":0,\"code\":3099,\"msg\":\"bad sign\"}");
        failPlacement("p_res", "{\"resCode\":\"3202\",\"resMsg\":\"no source\",\"interval\":600}");
        failPlacement("p_empty", "{\"resCode\":\"0\",\"interval\":600,\"adorder\":[]}");
        host.loadNative("p_http");
        host.loadNative("p_result");
        host.loadNative("p_res");
        host.loadNative("p_empty");
        host.loadNative("p_unknown");
        // The expected mapping is HTTP error to ERROR_HTTP_ERROR and result 0 to
        // UPDATE_STRATEGY_FAIL. A non-zero resCode and an empty adorder both give
        // UPDATE_STRATEGY_FAIL_SERVER_ADSOURCE_NOT_EXISTS, and an unregistered placement gives
        // NETWORK_RETURN_NULL_RESULT.
        await(host, "native failed p_http ERROR_HTTP_ERROR");
        await(host, "native failed p_result UPDATE_STRATEGY_FAIL");
        await(host, "native failed p_res UPDATE_STRATEGY_FAIL_SERVER_ADSOURCE_NOT_EXISTS");
        await(host, "native failed p_empty UPDATE_STRATEGY_FAIL_SERVER_ADSOURCE_NOT_EXISTS");
        await(host, "native failed p_unknown NETWORK_RETURN_NULL_RESULT");
    }

    @Test
    public void defaultStrategyFillsWhenTheServerFails() throws Exception {
        ExampleActivity host = startHost();
        failPlacement("p_down", "{\"httpStatus\":500}");
        // With the server returning 500, the "an:" default tag must still fill the placement.
        host.loadNative("p_down", "an:fan-native-default");
        await(host, "native loaded p_down");
        // No strategy from the server and a default tag no adapter registered.
        host.loadNative("p_nodef", "zz:fan-native-default");
        await(host, "native failed p_nodef UPDATE_STRATEGY_FAIL_DEF");
    }

    /** A cached placement without sources is stored. */
    @Test
    public void cachedPlacementWithoutSourcesIsStored() {
        // The placement has a session id but no sources; saveStrategies must still report a
        // positive result for it.
        AdPlacementInfo placement = new AdPlacementInfo("p_none");
        placement.setSessionId("s1");
        StrategyStore store = StrategyStore.getInstance(StarkGlobalParameter.getStarkContext());
        assertTrue(store.saveStrategies(Collections.singletonMap("p_none", placement), true) > 0);
    }

    @Test
    public void closedPositionIsNotRequestedAndSlowServerTimesOut() throws Exception {
        // The prop file sets p_closed=0, which the load below expects to fail as a closed
        // position, and ad.s.out.ms=300, which the poll below confirms as the 300 ms strategy
        // timeout.
        try (FileWriter out = new FileWriter(new File(StarkGlobalParameter.getStarkContext().getFilesDir(), "stark_global.prop"))) {
            out.write("p_closed=0\nad.s.out.ms=300\n");
        }
        StarkSDK.reloadConfig("1.0");
        // The reload applies asynchronously, so this polls up to 100 times 20 ms until the timeout
        // reads 300.
        for (int i = 0; i < 100 && StarkRemoteConfig.getAdStrategyTimeoutMs() != 300; i++) {
            idleFor(20);
        }
        ExampleActivity host = startHost();
        // A 2000 ms server delay exceeds the 300 ms timeout, so the load must fail with
        // ERROR_NETWORK.
        failPlacement("p_slow", "{\"delayMs\":2000,\"resCode\":\"0\",\"interval\":600,\"adorder\":[]}");
        host.loadNative("p_closed");
        host.loadNative("p_slow");
        await(host, "native failed p_closed UPDATE_STRATEGY_FAIL_SERVER_POSITION_IS_CLOSE");
        await(host, "native failed p_slow ERROR_NETWORK");
        // The closed position fails without any strategy request being sent.
        assertEquals(0, strategyRequests("p_closed"));
    }
}
