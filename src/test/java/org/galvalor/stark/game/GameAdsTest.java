/*
 * Runs the host game's ad calls end to end through the game-ad layer. startGame launches the host
 * with a stored value that picks the mediation: null for IronSource, "1" for Stark. Each test
 * loads and shows one ad kind through host.gameAds and waits for the matching "game ..." event in
 * the host's log. Remote switches go through CloudManager.update with GameTestSupport.MODULE.
 * GameTestSupport.cleanup runs after every test, since StarkGameAdSDK and the ad caches are
 * reached through static calls and singletons.
 */
package org.galvalor.stark.game;

import static com.sylatec.example.HostTestSupport.await;
import static com.sylatec.example.HostTestSupport.idleFor;
import static org.galvalor.stark.game.GameTestSupport.startGame;
import static org.galvalor.stark.game.GameTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.sylatec.example.ExampleActivity;
import com.sylatec.example.ExampleApplication;
import com.sylatec.library.R;

import org.alex.analytics.AnalyticsLoggers;
import org.galvalor.stark.game.ads.nativead.NativeAdCache;
import org.galvalor.stark.game.openapi.InterstitialAd;
import org.galvalor.stark.game.openapi.RewardVideoAd;
import org.galvalor.stark.game.openapi.StarkGameAdSDK;
import org.galvalor.stark.openapi.NativeAd;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.cloud.CloudManager;

/** The host game's calls to the game-ad layer, through each mediation a stored value reaches. */
@RunWith(RobolectricTestRunner.class)
public class GameAdsTest {

    @After
    public void tearDown() {
        GameTestSupport.cleanup();
    }

    /** The host's Application starts the layer, its launcher becomes the main activity, and IronSource (nothing stored) preloads. */
    @Test
    public void hostStartsLayerAndMainActivityPreloads() {
        startGame(null);
        // The test never initializes the layer itself; the host's start has already done so.
        assertTrue(StarkGameAdSDK.isInitialized());
        // Both ad kinds become ready without the test calling any load, which shows the preload.
        until("preloaded rewarded video and interstitial", () -> RewardVideoAd.isAdReady() && InterstitialAd.isAdReady());
    }

    /** A rewarded video through IronSource (nothing stored). */
    @Test
    public void rewardedVideoThroughIronSource() {
        ExampleActivity host = startGame(null);
        host.gameAds.loadReward();
        await(host, "game reward loaded");
        assertTrue(RewardVideoAd.isAdReady());
        // showReward returns true only when there was an ad to show.
        assertTrue(host.gameAds.showReward());
        await(host, "game reward shown");
        await(host, "game reward rewarded");
        await(host, "game reward closed");
    }

    /** A rewarded video through Stark ("1" stored): placement "1" served by the Facebook adapters. */
    @Test
    public void rewardedVideoThroughStark() {
        ExampleActivity host = startGame("1");
        host.gameAds.loadReward();
        await(host, "game reward loaded");
        assertTrue(host.gameAds.showReward());
        await(host, "game reward shown");
        await(host, "game reward rewarded");
        await(host, "game reward closed");
    }

    /** An interstitial through IronSource; a second show with nothing ready fails and closes too. */
    @Test
    public void interstitialThroughIronSource() {
        ExampleActivity host = startGame(null);
        host.gameAds.loadInterstitial();
        until("interstitial ready", InterstitialAd::isAdReady);
        assertTrue(host.gameAds.showInterstitial());
        // The second call's return is not checked. It comes while the first ad is already taken,
        // so the test counts two close events, one for each call.
        host.gameAds.showInterstitial();
        await(host, "game interstitial shown");
        until("both shows closed", () -> Collections.frequency(host.events, "game interstitial closed") == 2);
    }

    /** An interstitial through Stark. */
    @Test
    public void interstitialThroughStark() {
        ExampleActivity host = startGame("1");
        host.gameAds.loadInterstitial();
        await(host, "game interstitial loaded");
        assertTrue(host.gameAds.showInterstitial());
        await(host, "game interstitial shown");
        await(host, "game interstitial closed");
    }

    /** A banner through IronSource: it loads, shows, counts its click and presented screen, and hides. */
    @Test
    public void bannerThroughIronSource() {
        ExampleActivity host = startGame(null);
        // Advances the main looper one second before the banner load, as the other IronSource
        // banner test also does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.gameAds.loadBanner();
        await(host, "game banner loaded");
        host.gameAds.showBanner("b");
        // Finds the IronSource banner layout in the window's view tree; the first match is the
        // banner just shown.
        View banner = GameTestSupport.views(host.getWindow().getDecorView(), IronSourceBannerLayout.class).get(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        await(host, "game banner clicked");
        await(host, "game banner shown");
        host.gameAds.hideBanner();
        // Hiding sets the view to GONE rather than detaching it, so the same reference can still
        // be checked.
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** A banner through Stark: it goes to the top, then the bottom, then hides. */
    @Test
    public void bannerThroughStark() {
        ExampleActivity host = startGame("1");
        host.gameAds.loadBanner();
        await(host, "game banner loaded");
        host.gameAds.showBanner("t");
        await(host, "game banner shown");
        View banner = host.getWindow().getDecorView().findViewById(R.id.add_banner_view);
        // "t" places the banner at top centre. The later "b" makes the same view visible again;
        // its gravity is not checked.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        host.gameAds.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
        host.gameAds.showBanner("b");
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /** A native ad through Stark: it shows its title in the title view, counts impression and click, hides, and is destroyed once the next one shows. */
    @Test
    public void nativeThroughStark() throws Exception {
        ExampleActivity host = startGame("1");
        host.gameAds.loadNative();
        await(host, "game native loaded");
        // Reflection reads the private nativeAds list, so the test can hold the first loaded ad
        // and later check that it is destroyed.
        Field cached = NativeAdCache.class.getDeclaredField("nativeAds");
        cached.setAccessible(true);
        NativeAd first = ((List<NativeAd>) cached.get(NativeAdCache.getInstance())).get(0);
        host.gameAds.showNative();
        await(host, "game native shown");
        // result_root_view is the container that holds the shown native ad's views.
        View root = host.getWindow().getDecorView().findViewById(R.id.result_root_view);
        assertEquals("Stand-in headline", ((TextView) root.findViewById(R.id.textview_title)).getText().toString());
        root.findViewById(R.id.button_install).performClick();
        await(host, "game native clicked");
        host.gameAds.hideNative();
        assertEquals(View.GONE, root.getVisibility());
        // Clearing the log makes the next await see the second load, not the first.
        host.events.clear();
        host.gameAds.loadNative();
        await(host, "game native loaded");
        host.gameAds.showNative();
        // The first ad is destroyed when the second one is shown, not when it is hidden.
        until("first native destroyed", first::isDestroyed);
    }

    /** A remote switch (attribute SanKS12) moves the game from IronSource to Stark, and the game's listeners follow. */
    @Test
    public void remoteSwitchKeepsTheGameListeners() {
        ExampleActivity host = startGame(null);
        // Waiting for the preload first means the switch happens while an IronSource ad is already
        // loaded.
        await(host, "game reward loaded"); // IronSource's preload
        Map<String, String> update = new HashMap<>();
        update.put("", "1");
        // SanKS12 is the attribute that the test's description names as the switch to Stark.
        update.put("SanKS12", "1");
        CloudManager.update(GameTestSupport.MODULE, update);
        // Clearing the log makes the next await see the load made after the switch.
        host.events.clear();
        host.gameAds.loadReward();
        await(host, "game reward loaded");
        // The listeners the game set before the switch still receive the rewarded and closed
        // events.
        assertTrue(host.gameAds.showReward());
        await(host, "game reward rewarded");
        await(host, "game reward closed");
    }

    /** Consent, the loop-load interval, and onDestory, after which a remote switch changes nothing. */
    @Test
    public void consentIntervalAndDestroy() {
        ExampleActivity host = startGame(null);
        // Toggles consent both ways so that each setter call is shown to reach the getter.
        StarkGameAdSDK.setStarkConsentEnable(host, false);
        assertFalse(StarkGameAdSDK.isStarkConsentEnable());
        StarkGameAdSDK.setStarkConsentEnable(host, true);
        assertTrue(StarkGameAdSDK.isStarkConsentEnable());
        assertEquals(20, StarkGameAdSDK.getLoopLoadAdIntervalTime());

        // After onDestory, neither a remote switch nor a stored "1" should move the game off
        // IronSource.
        StarkGameAdSDK.onDestory();
        CloudManager.update(GameTestSupport.MODULE, Collections.singletonMap("SanKS12", "1"));
        GameTestSupport.store("1");
        // Gives a switch the time to act if it were going to, before the test checks that
        // IronSource still plays.
        idleFor(20);
        until("IronSource still plays", RewardVideoAd::isAdReady);
        assertTrue(host.gameAds.showReward());
        await(host, "game reward rewarded");
    }

    /** The game's ad events reach the host's tracker as "game_ad" events. */
    @Test
    public void adEventsReachTheHostTracker() {
        ExampleActivity host = startGame(null);
        until("interstitial ready", InterstitialAd::isAdReady);
        host.gameAds.showInterstitial();
        await(host, "game interstitial closed");
        List<String> seen = new ArrayList<>();
        // ANALYTICS holds what the host tracker received. Only "game_ad" events are kept, each
        // reduced to "name action source type".
        for (AnalyticsLoggers.Event e : ExampleApplication.ANALYTICS) {
            if (e.logger.equals("game_ad")) {
                seen.add(e.params.getString("name_s") + " " + e.params.getString("action_s") + " "
                        + e.params.getString("source_s") + " " + e.params.getString("type_s"));
            }
        }
        // containsAll checks that the six entries are present whatever their order or other
        // events; the failure message prints everything seen.
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList(
                "game_ad_dispatch ad_load 2 interstitial",
                "game_ad_status ad_load source_ironsource_sdk interstitial",
                "game_ad_status ad_fill source_ironsource_sdk interstitial",
                "game_ad_dispatch ad_show 2 interstitial",
                "game_ad_status ad_show source_ironsource_sdk interstitial",
                "game_ad_status ad_close source_ironsource_sdk interstitial")));
    }
}
