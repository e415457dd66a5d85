/*
 * Runs Athena house ads end to end: the strategy and offer come from StarkServer, the host shows
 * the native ad, and a click goes through AdJumpActivity to a VIEW intent. clickThrough is the
 * shared click path. It presses install, takes the started jump intent, runs that activity and
 * polls the started-activity queue for the first VIEW intent. event() looks up tracked events by
 * name in EventTracker. tearDown clears those events and the click-out's static fields between
 * tests.
 */
package org.galvalor.stark.athena;

import static com.sylatec.example.HostTestSupport.await;
import static com.sylatec.example.HostTestSupport.awaitThat;
import static com.sylatec.example.HostTestSupport.idleFor;
import static com.sylatec.example.HostTestSupport.startHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sylatec.example.ExampleActivity;
import com.sylatec.library.R;
import com.tools.athene.AdJumpActivity;
import com.tools.athene.AdJumpHandler;
import com.tools.athene.ClickConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.statistics.proxy.EventTracker;

import java.lang.reflect.Field;

import standin.StarkServer;

/** Athena house ads fill from the offer server, and a click lands where the campaign says. */
@RunWith(RobolectricTestRunner.class)
public class AthenaNativeTest {
    private static final String PKG = "com.example.athena.game";
    /**
     * Robolectric hands each test its own Application, which is why tearDown must clear the
     * statics that keep the first one.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        EventTracker.reset();
        // The click-out keeps the first Application it sees; each test has its own.
        for (Field f : new Field[]{AdJumpHandler.class.getDeclaredField("appContext"),
                ClickConfig.class.getDeclaredField("instance")}) {
            // Both fields are static, since set is given a null target; setAccessible lets them be
            // written from outside their classes.
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Clicks the shown ad, runs the jump activity it starts, and returns the first VIEW intent after it. */
    private Intent clickThrough(ExampleActivity host, String placementId) {
        host.findViewById(R.id.button_install).performClick();
        await(host, "native clicked " + placementId);
        // getNextStartedActivity removes the intent from the queue, so the first activity started
        // after the click must be the jump activity.
        Intent jump = shadowOf(app).getNextStartedActivity();
        assertEquals(AdJumpActivity.class.getName(), jump.getComponent().getClassName());
        // setup runs create, start and resume, which is when the jump activity does its work.
        Robolectric.buildActivity(AdJumpActivity.class, jump).setup();
        // Polls for up to 10 seconds of wall time, idling 20 ms per pass; started intents that are
        // not VIEW are taken off the queue and skipped.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idleFor(20);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                return started;
            }
        }
        // fail throws, so the return only satisfies the method's return type.
        fail("no VIEW intent");
        return null;
    }

    private static Bundle event(String name) {
        // Each EventTracker entry is an array whose second element is the event's Bundle; the
        // first Bundle whose name_s matches is returned, or null if none does.
        return EventTracker.EVENTS.stream().map(e -> (Bundle) e[1])
                .filter(b -> name.equals(b.getString("name_s"))).findFirst().orElse(null);
    }

    @Test
    public void offerFillsShowsAndClickOpensTheMarket() {
        ExampleActivity host = startHost();
        host.loadNative("native_athena");
        await(host, "native loaded native_athena");
        // The first offer request's body must name the placement being loaded.
        assertTrue(StarkServer.get().requests(StarkServer.OFFER_PATH).get(0).text().contains("native_athena"));
        assertEquals("Athena Game", host.shownNative().getTitle());
        for (int slot : new int[]{R.id.imageView_icon, R.id.imageView_mediaview_banner}) {
            ViewGroup view = host.findViewById(slot);
            // Images arrive asynchronously, so each slot's first child is polled until its
            // ImageView has a drawable.
            awaitThat("image in slot " + slot, () -> ((ImageView) view.getChildAt(0)).getDrawable() != null);
        }

        Intent market = clickThrough(host, "native_athena");
        // The market link is built from the offer's package with referrer athena, and it is
        // addressed to the com.android.vending package.
        assertEquals("market://details?id=" + PKG + "&referrer=athena", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("athena", event("jump_info").getString("trigger_s"));

        // The install of the package is tied to the click.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        // Idling the main looper delivers the broadcast before the install event is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PKG, event("install").getString("package_s"));

        // The offer, its images downloaded, loads as an interstitial wrapper too.
        host.loadInterstitialWrapper("native_athena");
        await(host, "wrapper loaded native_athena");
    }

    /** An offer with a deep link and only a download URL: the click opens the deep link and is tracked as one. */
    @Test
    public void deepLinkOfferOpensTheDeepLink() throws Exception {
        // The strategy names the offer; the offer server sends its creative and links.
        JSONObject item = new JSONObject().put("adId", "ath2").put("stype", "1").put("expireTime", 3600)
                .put("cData", "{\"ad_pid\":\"athena-native-2\",\"ad_type\":\"STARK_NATIVE\"}")
                .put("clickTrack", new JSONArray().put("{server}track/click/ath2?a=1"));
        // The round trip through toString gives the offer its own copy of the item before the
        // package, download URL, deep link and creative are added. The {server} prefix makes these
        // URLs ones that later appear among StarkServer's requests.
        JSONObject offer = new JSONObject(item.toString()).put("pkgname", PKG)
                .put("downloadUrl", "{server}track/landing").put("deepLink", "athena://open?id=ath2")
                .put("res", new JSONArray().put(new JSONObject().put("label", "Athena Deep").put("cta", "Open")));
        // The placement entry holds the strategy (the item) and, under "offer", the offer server's
        // own interval and adorder with the full offer.
        JSONObject entry = new JSONObject().put("interval", 600).put("adorder", new JSONArray().put(new JSONArray().put(item)))
                .put("offer", new JSONObject().put("interval", 600).put("adorder", new JSONArray().put(new JSONArray().put(offer))));
        // The placement is registered before the host starts, so the first strategy request
        // already finds it.
        StarkServer.get().putPlacement("native_athena_deeplink", entry);
        ExampleActivity host = startHost();
        host.loadNative("native_athena_deeplink");
        await(host, "native loaded native_athena_deeplink");

        Intent view = clickThrough(host, "native_athena_deeplink");
        assertEquals("athena://open?id=ath2", view.getDataString());
        // The download URL is still requested even though the click opens the deep link.
        assertFalse(StarkServer.get().requests("track/landing").isEmpty());
        long end = System.currentTimeMillis() + 10000;
        // The click URL must be requested with isdeeplink=0 appended after its own a=1 query; the
        // loop fails after 10 seconds.
        while (StarkServer.get().requests("track/click/ath2?a=1&isdeeplink=0").isEmpty()) {
            assertTrue("click not tracked as a deep link", System.currentTimeMillis() < end);
            idleFor(20);
        }
    }
}
