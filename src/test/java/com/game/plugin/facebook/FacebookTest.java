/*
 * Robolectric tests of the Facebook login and share activities, run against a local account server
 * that is started and stopped around each test. Each helper starts the activity through its static
 * start method and builds it from the intent that call started. It then answers the Facebook
 * activity the page launches for a result and checks that the page finishes. Login outcomes may
 * arrive later, so they go into a queue that the helper polls for up to ten seconds. Share
 * outcomes are appended to a string.
 */
package com.game.plugin.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;

import com.facebook.FacebookActivity;

import server.gamecenter.AccountServer;
import server.gamecenter.GameCenterServer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Facebook login through the account server, and Facebook share. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private Application app;
    private AccountServer server;
    /**
     * Capacity 4: add throws if more outcomes pile up unread.
     */
    private final BlockingQueue<String> outcomes = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AccountServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Runs the login page and answers its Facebook login with resultCode and data. */
    private String login(int resultCode, Intent data) throws Exception {
        FBLoginActivity.start("client-1", app, new FBLoginActivity.LoginListener() {
            @Override
            public void onSuccess(String d) {
                outcomes.add("success " + d);
            }

            @Override
            public void onCancel() {
                outcomes.add("cancel");
            }

            @Override
            public void onError(String error) {
                outcomes.add("error " + error);
            }
        });
        Intent start = shadowOf(app).getNextStartedActivity();
        FBLoginActivity page = Robolectric.buildActivity(FBLoginActivity.class, start).setup().get();
        ShadowActivity.IntentForResult facebook = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(facebook.intent, resultCode, data);
        assertTrue(page.isFinishing());
        // Returns null if no outcome arrives within ten seconds.
        return outcomes.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void loginRegistersTheTokenAndKeepsTheSessionCookies() throws Exception {
        // A Facebook token makes the page register with the server, which replies with user 1 and
        // its session cookies.
        String outcome = login(Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, "fb-token"));

        assertTrue(outcome, outcome.startsWith("success "));
        // Skips the 8-character "success " prefix.
        JSONObject data = new JSONObject(outcome.substring(8));
        assertEquals(1, data.getInt("user_id"));
        // The login data keeps the raw Set-Cookie values, attributes included, joined by ";".
        assertTrue(data.getString("cookies"), data.getString("cookies").matches("uid=1; Path=/;sid=\\w+; Path=/; HttpOnly"));
        String cookies = CookieManager.getInstance().getCookie(".studio.example");
        // The browser cookie store keeps only the name=value pairs, and the same cookies are set
        // for both domains.
        assertTrue(cookies, cookies.matches("uid=1; sid=\\w+"));
        assertEquals(cookies, CookieManager.getInstance().getCookie(".partner.example"));
        GameCenterServer.Request register = server.requests().get(0);
        assertEquals("/v2/user/register", register.path);
        // The register form carries the Facebook token, the client id passed to start and a
        // 16-hex-digit cr value.
        assertTrue(register.body, register.body.matches(
                "account_type=3&app_id=-1&access_token=fb-token&auth_code=''&key_need=0&cr=[0-9a-f]{16}&client_id=client-1"));
    }

    @Test
    public void loginFailuresReachTheListener() throws Exception {
        // A cancel with no data is reported as a cancel, not an error.
        assertEquals("cancel", login(Activity.RESULT_CANCELED, null));
        // A Facebook error reaches onError as the text of the exception.
        assertEquals("error com.facebook.FacebookException: Facebook is not available",
                login(Activity.RESULT_CANCELED, new Intent().putExtra(FacebookActivity.EXTRA_ERROR, "Facebook is not available")));
        // An empty token gets an error reply from the server, which is reported with the server
        // error message.
        assertEquals("error 服务器接口错误", login(Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, "")));
        // With the server stopped the request cannot connect, which gives the network error
        // message.
        server.stop();
        assertEquals("error 网络错误", login(Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_ACCESS_TOKEN, "t")));
        // Restarted so that tearDown has a server to stop.
        server = AccountServer.start();
        // None of these failed logins leaves a cookie behind.
        assertFalse(CookieManager.getInstance().hasCookies());
    }

    /** Runs the share page and answers its share dialog; returns the listener's word and the page's result. */
    private String share(int resultCode, Intent data) {
        StringBuilder heard = new StringBuilder();
        FBShareActivity.start(app, "https://game-center.example/invite?from=me", new FBShareActivity.ShareListener() {
            @Override
            public void onSuccess() {
                heard.append("success");
            }

            @Override
            public void onCancel() {
                heard.append("cancel");
            }

            @Override
            public void onError(String message) {
                heard.append("error");
            }
        });
        FBShareActivity page = Robolectric.buildActivity(FBShareActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult dialog = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("https://game-center.example/invite?from=me", dialog.intent.getStringExtra(FacebookActivity.EXTRA_LINK));
        shadowOf(page).receiveResult(dialog.intent, resultCode, data);
        assertTrue(page.isFinishing());
        return heard + " " + shadowOf(page).getResultCode();
    }

    @Test
    public void shareReportsItsOutcome() {
        // The page's own result codes are 1 on success, 0 on cancel and -1 on error, which is
        // Activity.RESULT_OK's value.
        assertEquals("success 1", share(Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_POST_ID, "p1")));
        assertEquals("cancel 0", share(Activity.RESULT_CANCELED, null));
        // An error extra turns RESULT_OK into an error.
        assertEquals("error -1", share(Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_ERROR, "no network")));
    }
}
