/*
 * Robolectric tests of the game center activity opened from the example game, the deep-link
 * trampoline and the install-referrer receiver. Each test starts a local game center server and
 * feeds its values to CloudManager under g_mod_flutter. tearDown stops the server and resets the
 * static cloud and analytics state. The tests check the loaded URL, the cookies copied from saved
 * login info, the local-storage script run when the page finishes, the analytics events and the
 * invite report that the server records.
 */
package com.jalnenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.sylatec.example.ExampleActivity;

import core.cloud.CloudManager;
import server.gamecenter.GameCenterServer;

import java.util.Collections;
import java.util.List;

import org.alex.analytics.AnalyticsLoggers;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The game center page, the deep-link trampoline and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
    private Application app;
    private SharedPreferences prefs;
    private GameCenterServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", 0);
        server = GameCenterServer.start();
        // Must run before any activity opens, because the page URL is taken from these cloud
        // values.
        CloudManager.update("g_mod_flutter", server.cloudValues());
    }

    @After
    public void tearDown() {
        server.stop();
        CloudManager.reset();
        AnalyticsLoggers.reset();
    }

    private static Bundle lastEvent() {
        List<AnalyticsLoggers.Event> events = AnalyticsLoggers.events("gamecenter");
        // Params of the most recent gamecenter event, or null when none was logged.
        return events.isEmpty() ? null : events.get(events.size() - 1).params;
    }

    private ActivityController<MainActivity> openFromTheGame(int tab) {
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        game.openGameCenter(tab);
        // Builds the activity from the intent the game started, so its extras are whatever
        // openGameCenter put there.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    @Test
    public void gameCenterOpensWithItsPageCookiesAndStorage() {
        prefs.edit().putString("login_info", "{\"cookies\":\"sid=s1; Path=/; HttpOnly;uid=7; Path=/\"}").commit();
        ActivityController<MainActivity> center = openFromTheGame(2);
        WebView page = center.get().findViewById(com.sylatec.library.R.id.game_web_view);
        ShadowWebView web = shadowOf(page);

        assertEquals(server.pageUrl(), web.getLastLoadedUrl());
        // Only the name=value pairs of the saved cookies are set, and for both host domains.
        assertEquals("sid=s1; uid=7", CookieManager.getInstance().getCookie(".gamehost.example"));
        assertEquals("sid=s1; uid=7", CookieManager.getInstance().getCookie(".partnerhost.example"));
        // Called by hand because no page actually loads under Robolectric.
        web.getWebViewClient().onPageFinished(page, server.pageUrl());
        // The tab and the opening game's source are written into the page's local storage.
        assertEquals("window.localStorage.setItem('tab_index','2');window.localStorage.setItem('from','example');",
                web.getLastEvaluatedJavascript());

        // Pausing logs one page-visit event that carries a duration.
        center.pause();
        assertEquals(1, AnalyticsLoggers.events("gamecenter").size());
        assertEquals(67240565, AnalyticsLoggers.events("gamecenter").get(0).eventId);
        assertEquals("gamehost_game_center", lastEvent().getString("name_s"));
        assertTrue(lastEvent().containsKey("duration_l"));
    }

    /** A cleartext page link from the cloud is not loaded: the built-in HTTPS page is. */
    @Test
    public void cleartextPageLinkGivesTheBuiltInPage() {
        // An http link from the cloud is replaced by the built-in https page.
        CloudManager.update("g_mod_flutter", Collections.singletonMap(SylatecCloud.SYLATEC_GAMECENTER_H5_LINKS, server.baseUrl() + "/index.html"));
        WebView page = openFromTheGame(0).get().findViewById(com.sylatec.library.R.id.game_web_view);
        assertEquals("https://games.gamehost.example/index.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void loginInfoWithoutCookiesSetsNone() {
        // No cookies field, an empty one or unparseable info each leaves the cookie store empty.
        for (String loginInfo : new String[]{"{\"user_id\":1}", "{\"cookies\":\"\"}", "not json"}) {
            prefs.edit().putString("login_info", loginInfo).commit();
            openFromTheGame(0);
            assertNull(loginInfo, CookieManager.getInstance().getCookie(".gamehost.example"));
        }
    }

    @Test
    public void deepLinkOpensTheGamesLauncher() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game-center.example/invite?from=abc"))
                .setClass(app, TransferActivity.class);
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class, link).create().get();

        // The trampoline starts the game's launcher activity and finishes itself.
        assertEquals(ExampleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(transfer.isFinishing());
    }

    private static Intent referrer(String referrer) {
        return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
    }

    /**
     * The first recorded request to an invite/report path, or null if there is none.
     */
    private GameCenterServer.Request report() {
        for (GameCenterServer.Request request : server.requests()) {
            if (request.path.endsWith("/invite/report")) {
                return request;
            }
        }
        return null;
    }

    @Test
    public void facebookReferrerReportsTheInviter() throws Exception {
        // The referrer arrives URL-encoded: %3D is = and %26 is &.
        new installListener().onReceive(app, referrer("utm_source%3Dfacebook_eco%26fbe_from%3Dabc"));

        // The flag and the report_success event are set before the report request completes.
        assertTrue(prefs.getBoolean("invited_first_install", false));
        assertEquals("report_success", lastEvent().getString("name_s"));
        assertEquals("abc", lastEvent().getString("from_source_s"));
        // The report is sent off the test thread, so the test waits until the server records it.
        MainLooper.idleUntil(() -> report() != null);
        JSONObject body = new JSONObject(report().body);
        assertEquals("/comSylatecLibrary/invite/report", report().path);
        assertEquals("abc", body.getString("invite_cid"));
        assertEquals(CloudManager.getClientId(), body.getString("clientId"));
        assertEquals(app.getPackageName(), body.getString("packageName"));
    }

    @Test
    public void onlyFacebookReferrersWithAnInviterAreReported() throws Exception {
        // An intent without a referrer logs nothing.
        new installListener().onReceive(app, new Intent());
        assertNull(lastEvent());
        // A wrong source, a missing fbe_from or an empty one each logs report_failed with the raw
        // referrer.
        for (String other : new String[]{"utm_source%3Dgoogle%26fbe_from%3Dabc", "utm_source%3Dfacebook_eco",
                "utm_source%3Dfacebook_eco%26fbe_from%3D"}) {
            new installListener().onReceive(app, referrer(other));
            assertEquals("report_failed", lastEvent().getString("name_s"));
            assertEquals(other, lastEvent().getString("from_source_s"));
        }
        // None of the failed referrers sets the first-install flag.
        assertFalse(prefs.getBoolean("invited_first_install", false));

        // a pair without "=" is split on "-"
        new installListener().onReceive(app, referrer("utm_source-facebook_eco&fbe_from-xyz"));
        assertEquals("report_success", lastEvent().getString("name_s"));
        MainLooper.idleUntil(() -> report() != null);
        // Only the valid referrer sent a report; the failed ones sent no request.
        assertEquals(1, server.requests().stream().filter(r -> r.path.endsWith("/invite/report")).count());
        assertEquals("xyz", new JSONObject(report().body).getString("invite_cid"));
    }
}
