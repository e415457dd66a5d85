/*
 * Runs AdJumpHandler against a local HttpServer with three paths: a 302 to a market URL, a 200
 * page and a 500 error. Started activities are drained from the shadow application into started,
 * and InstallCallback results and resolved URLs are collected. Assertions can therefore check
 * which intent was launched, with what result code, and which EventTracker events were logged,
 * found by their name_s field. tearDown stops the server, resets the tracker and clears by
 * reflection the statics in AdJumpHandler and ClickConfig, so no test sees another test's
 * Application.
 */
package com.tools.athene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.statistics.proxy.EventTracker;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdJumpHandlerTest {
    private static final String PKG = "com.example.athena.game";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> started = new ArrayList<>();
    /**
     * Holds {code, url} pairs in callback order; the tests index it by call, so result 0 is the
     * first launch.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final List<String> resolved = new ArrayList<>();
    private HttpServer server;
    private String base;

    /**
     * Both methods are synchronized, and waitFor tests its condition under the same lock, so lists
     * filled from another thread are read consistently.
     */
    private final InstallCallback recorder = new InstallCallback() {
        @Override
        public synchronized void onResult(int code, String url) {
            results.add(new Object[]{code, url});
        }

        @Override
        public synchronized void onResolved(String url) {
            resolved.add(url);
        }
    };

    @Before
    public void startServer() throws Exception {
        // The advertiser's click tracker: /click redirects to the market, /page is a landing page.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/click", ex -> {
            ex.getResponseHeaders().add("Location", "market://details?id=" + PKG + "&referrer=x");
            // A length of -1 sends headers only, with no body.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.createContext("/page", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.createContext("/error", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        // Port 0 in create lets the system choose a free port; base is built from the port
        // actually bound.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() throws Exception {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
        EventTracker.reset();
        // Each test has its own Application: drop the statics that hold the last one.
        for (Field f : new Field[]{AdJumpHandler.class.getDeclaredField("appContext"),
                ClickConfig.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Built as AthenaAdBuilder does for an offer: url from clickUrl, deep link as market URL with type 4. */
    private static AdCampaign campaign(String url, String deepLink) {
        AdCampaign c = new AdCampaign();
        c.setSessionId("s1");
        c.setAdId("offer-1");
        c.setPackageName(PKG);
        c.setTitle("offer-1");
        c.setTimeout(45000L);
        c.setExtra("{\"ad_pid\":\"7\"}");
        c.setUrl(url);
        c.setMarketUrl(deepLink);
        if (deepLink != null) {
            // The jump type is set only when a deep link is given; otherwise the AdCampaign
            // default stays, which the browser and resolve cases rely on.
            c.setJumpType(4);
        }
        c.setSource(url);
        return c;
    }

    /**
     * Each pass runs the main looper, moves newly started activities into started, then tests done
     * under the recorder's lock. The 10 ms sleep between passes leaves time for work on other
     * threads, and the assertion fails the test after 10 s.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent i;
            // getNextStartedActivity removes what it returns, so each intent is moved only once.
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                started.add(i);
            }
            synchronized (recorder) {
                if (done.getAsBoolean()) return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private Intent view(String scheme) {
        // The first started ACTION_VIEW intent whose URI scheme matches, or null.
        for (Intent i : started) {
            if (Intent.ACTION_VIEW.equals(i.getAction()) && scheme.equals(i.getData().getScheme())) return i;
        }
        return null;
    }

    private static Bundle event(String name) {
        for (Object[] e : EventTracker.EVENTS) {
            // Each tracked entry holds its parameter Bundle as its second element.
            Bundle b = (Bundle) e[1];
            if (name.equals(b.getString("name_s"))) return b;
        }
        return null;
    }

    /** Click → jump activity → redirect to the market; the install is tied to the click. */
    @Test
    public void clickOpensMarketAndInstallIsTiedToTheClick() throws Exception {
        // openActivity only starts AdJumpActivity with the campaign as a serializable extra; the
        // redirect is followed once that activity is set up.
        AdJumpHandler.openActivity(app, campaign(base + "/click", null));
        Intent jump = shadowOf(app).getNextStartedActivity();
        assertEquals(AdJumpActivity.class.getName(), jump.getComponent().getClassName());
        assertNotNull(jump.getSerializableExtra("AtheneAdCampaign"));

        Robolectric.buildActivity(AdJumpActivity.class, jump).setup();
        waitFor(() -> view("market") != null);
        Intent market = view("market");
        assertEquals("market://details?id=" + PKG + "&referrer=x", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("schema", event("jump_gp").getString("container_s"));
        // trigger_s "x" is the referrer value from the market URL that /click redirects to.
        assertEquals("x", event("jump_info").getString("trigger_s"));

        // Implicit, as the platform sends it: the receiver the click-out registered takes it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        // A package with no click still gets an install event, but with no session: its trigger is
        // null.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        shadowOf(Looper.getMainLooper()).idle();
        Bundle install = event("install");
        assertEquals(PKG, install.getString("package_s"));
        // The clicked package's trigger starts with the session id s1.
        assertTrue(install.getString("trigger_s").startsWith("s1;; "));
        Bundle other = (Bundle) EventTracker.EVENTS.get(EventTracker.EVENTS.size() - 1)[1];
        assertEquals("com.example.other null", other.getString("package_s") + " " + other.getString("trigger_s"));
        // Exactly two install events, one for each broadcast.
        assertEquals(2, EventTracker.EVENTS.stream().filter(e -> "install".equals(((Bundle) e[1]).getString("name_s"))).count());
        // After the install is matched, nothing is left for the package in sp_athena: no stored
        // value and no entry in the app_name set.
        assertNull(app.getSharedPreferences("sp_athena", Context.MODE_PRIVATE).getString(PKG, null));
        assertFalse(app.getSharedPreferences("sp_athena", Context.MODE_PRIVATE)
                .getStringSet("app_name", null).contains(PKG));
    }

    /** A landing page opens in the browser (2); type 4 opens the deep link (0); type 1 asks the API server. */
    @Test
    public void jumpTypePicksBrowserDeepLinkOrApiServer() throws Exception {
        // /page answers 200 without a redirect, so the URL opens in the browser with code 2 and is
        // also reported as resolved.
        new AdJumpHandler(app).launch(campaign(base + "/page", null), recorder);
        waitFor(() -> !results.isEmpty());
        assertEquals(2, results.get(0)[0]);
        assertEquals(base + "/page", view("http").getDataString());
        assertEquals(base + "/page", resolved.get(0));

        // With a deep link and type 4 the link is opened directly, with code 0.
        new AdJumpHandler(app).launch(campaign(base + "/page", "athena://open?id=1"), recorder);
        waitFor(() -> results.size() == 2);
        assertEquals(0, results.get(1)[0]);
        assertEquals("athena://open?id=1", view("athena").getDataString());

        AdCampaign api = campaign(base + "/page", null);
        api.setJumpType(1);
        new AdJumpHandler(app).launch(api, recorder);
        waitFor(() -> results.size() == 3);
        assertEquals(0, results.get(2)[0]);
        // The type 1 market URL carries only the package id, without the referrer that the /click
        // redirect adds.
        assertEquals("market://details?id=" + PKG, view("market").getDataString());
    }

    /** A failed resolve is reported under the session and still acts on the last URL; no URL fails at once. */
    @Test
    public void resolveFailureIsReportedAndMissingUrlFails() throws Exception {
        // /error answers 500. An analyze_f event records session s1 and code "500", and the
        // handler still opens the URL in the browser with code 2.
        new AdJumpHandler(app).launch(campaign(base + "/error", null), recorder);
        waitFor(() -> !results.isEmpty());
        Bundle failure = event("analyze_f");
        assertEquals("s1", failure.getString("from_source_s"));
        assertEquals("500", failure.getString("result_code_s"));
        assertEquals(2, results.get(0)[0]);

        new AdJumpHandler(app).launch(campaign(null, null), recorder);
        // With no URL the callback fires with -1 before launch returns, so no wait is needed here.
        assertEquals(-1, results.get(1)[0]);
    }

    /** With a.c.l.e=0 in athene_click.prop the jump still happens but nothing is reported. */
    @Test
    public void clickConfigOffStopsReports() throws Exception {
        // The prop file is written to filesDir before the handler runs, so ClickConfig reads it on
        // this launch.
        try (FileWriter w = new FileWriter(new File(app.getFilesDir(), "athene_click.prop"))) {
            w.write("a.c.l.e=0\n");
        }
        new AdJumpHandler(app).launch(campaign(base + "/click", null), recorder);
        waitFor(() -> !results.isEmpty());
        // The jump still ends in the market, with code 0, although no event is recorded.
        assertEquals(0, results.get(0)[0]);
        assertTrue(EventTracker.EVENTS.isEmpty());
    }
}
