package com.sylatec.example;

import static com.sylatec.example.HostTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.jalnenor.MainActivity;

import core.cloud.CloudManager;
import server.gamecenter.GameCenterServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    /** The H5 game center as the game opens it, against its stand-in server on 127.0.0.1. */
    @Test
    public void gameCenter() throws Exception {
        GameCenterServer server = GameCenterServer.start();
        try {
            CloudManager.update("g_mod_flutter", server.cloudValues());
            ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            game.openGameCenter(1);
            MainActivity center = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(game).getNextStartedActivity()).setup().get();
            WebView page = center.findViewById(com.sylatec.library.R.id.game_web_view);
            ExampleApplication.say("game center page " + shadowOf(page).getLastLoadedUrl());
            for (int i = 0; i < 100 && server.requests().isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            for (GameCenterServer.Request request : server.requests()) {
                ExampleApplication.say("game center server got " + request.path);
            }
        } finally {
            server.stop();
            CloudManager.reset();
        }
    }
}
