/*
 * Checks the rules the game-ad layer relies on, mostly without playing ads. These are
 * MediationFactory's choice from the stored value, LoadRetryStrategy's delays and counter, the
 * weight-ordered reward cache with its singleton replacement, and which interstitial pool each
 * ready check reads. The last tests cover reloading after a network change and a banner that is
 * made again. The cache tests use the private Ad class, a GameBaseWrapperAd whose weight, tag,
 * expiry and destruction the test controls. GameTestSupport.set resets singletons, addressed by a
 * path string, before use.
 */
package org.galvalor.stark.game;

import static com.sylatec.example.HostTestSupport.await;
import static com.sylatec.example.HostTestSupport.idleFor;
import static org.galvalor.stark.game.GameTestSupport.startGame;
import static org.galvalor.stark.game.GameTestSupport.store;
import static org.galvalor.stark.game.GameTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.sylatec.example.ExampleActivity;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.game.adapter.IronSourceInterstitial;
import org.galvalor.stark.game.adapter.IronSourceRewardedAd;
import org.galvalor.stark.game.adapter.IronsourceBannerAd;
import org.galvalor.stark.game.adapter.MopubInterstitial;
import org.galvalor.stark.game.adapter.MopubRewardAd;
import org.galvalor.stark.game.adapter.StarkBannerAd;
import org.galvalor.stark.game.adapter.StarkInterstitialAd;
import org.galvalor.stark.game.adapter.StarkRewardedAd;
import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;
import org.galvalor.stark.game.ads.cache.InterstitialAdCache;
import org.galvalor.stark.game.ads.cache.RewardAdCache;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.LoadRetryStrategy;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.interstitial.InterstitialAdManager;
import org.galvalor.stark.game.ads.interstitial.SplashInterAdManager;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.core.MediationFactory;
import org.galvalor.stark.game.openapi.BannerAd;
import org.galvalor.stark.game.openapi.InterstitialAd;
import org.homeplanet.prefs.SpUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.statistics.proxy.EventTracker;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import core.cloud.CloudManager;

/** The rules the game's jobs rest on: mediation choice, retries, the ad cache, ready checks. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    @After
    public void tearDown() {
        GameTestSupport.cleanup();
    }

    /** The stored value picks the mediation: nothing gives IronSource, 1 Stark, 3 MoPub (no banner, every switch off), others none. */
    @Test
    public void storedValueChoosesTheMediation() {
        // With nothing stored, all three kinds come from IronSource.
        CloudManager.reset();
        assertTrue(MediationFactory.getRewardedMediation() instanceof IronSourceRewardedAd);
        assertTrue(MediationFactory.getInterstitialMediation() instanceof IronSourceInterstitial);
        assertTrue(MediationFactory.getBannerMediation() instanceof IronsourceBannerAd);
        store("1");
        assertTrue(MediationFactory.getRewardedMediation() instanceof StarkRewardedAd);
        assertTrue(MediationFactory.getInterstitialMediation() instanceof StarkInterstitialAd);
        assertTrue(MediationFactory.getBannerMediation() instanceof StarkBannerAd);
        // With "1" the game-ad switch is on; with "3" it is off and there is no banner mediation.
        assertTrue(StarkAdCloudProp.getInstance().isGameAdEnable());
        store("3");
        assertTrue(MediationFactory.getRewardedMediation() instanceof MopubRewardAd);
        assertTrue(MediationFactory.getInterstitialMediation() instanceof MopubInterstitial);
        assertNull(MediationFactory.getBannerMediation());
        assertFalse(StarkAdCloudProp.getInstance().isGameAdEnable());
        // "4" gives no rewarded and no interstitial mediation; the banner is not checked.
        store("4");
        assertNull(MediationFactory.getRewardedMediation());
        assertNull(MediationFactory.getInterstitialMediation());
    }

    /** A failed load is retried after the stored minutes, one after another, the last repeating; a success resets the count and cancels the pending one. */
    @Test
    public void retryDelaysFollowTheStoredMinutesAndCount() {
        Application app = RuntimeEnvironment.getApplication();
        // The strategy is used here without starting the game, so StarkContext's static context is
        // set by hand.
        StarkContext.sContext = app;
        // The stored minutes list: the first retry comes after 2 minutes, then 5, and the last
        // value repeats, so the third retry also waits 5, as the minutes array shows.
        store("2,5");
        AtomicInteger retries = new AtomicInteger();
        LoadRetryStrategy strategy = new LoadRetryStrategy();
        int[] minutes = {2, 5, 5};
        for (int i = 0; i < minutes.length; i++) {
            // The second call made while a retry is pending adds none, so the count rises by one
            // per pass.
            strategy.startRetryLoad(app, 1000, retries::incrementAndGet);
            strategy.startRetryLoad(app, 1000, retries::incrementAndGet); // one retry at a time
            // For example, in pass 0 the count is still 0 after 1:59 and becomes 1 at 2:00.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes[i]).minusSeconds(1));
            assertEquals(i, retries.get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(i + 1, retries.get());
            // The attempt count is persisted in the "game_d_file" preferences under "1000", the id
            // passed to the strategy, and reads i + 1 after pass i.
            assertEquals(i + 1, SpUtils.getInt(app, "game_d_file", "1000", 0));
        }
        strategy.startRetryLoad(app, 1000, retries::incrementAndGet);
        // A success right after scheduling cancels that retry: ten minutes pass with no run, and
        // the stored count is back to 0.
        strategy.resetConfigAfterLoadSuccess(app, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(3, retries.get());
        assertEquals(0, SpUtils.getInt(app, "game_d_file", "1000", 0));
        // The next retry waits the first delay, 2 minutes, again, which shows that the count
        // restarted.
        strategy.startRetryLoad(app, 1000, retries::incrementAndGet); // the success cancelled the pending one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(4, retries.get());

        // With no active network, a scheduled retry never runs within ten minutes.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        strategy.startRetryLoad(app, 1000, retries::incrementAndGet);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(4, retries.get());
    }

    /**
     * A cache entry the tests fully control. It counts as loaded until destroyed, and its expiry
     * is set by the test. Its tag serves as both source tag and class name, and the placement id
     * is "p-" plus the tag.
     */
    private static final class Ad extends GameBaseWrapperAd {
        final String tag;
        final int weight;
        final Singleton.SingletonType type;
        boolean expired;
        boolean destroyed;

        Ad(String tag, int weight, Singleton.SingletonType type) {
            this.tag = tag;
            this.weight = weight;
            this.type = type;
        }

        @Override public BaseWrapperAd getAd() { return null; }
        @Override public boolean isAdLoaded() { return !destroyed; }
        @Override public boolean isExpired() { return expired; }
        @Override public String getSampleClassName() { return tag; }
        @Override public void destroy() { destroyed = true; }
        @Override public String getSourceTag() { return tag; }
        @Override public int getWeight() { return weight; }
        @Override public void show() { }
        @Override public LoadType getLoadType() { return LoadType.NORMAL; }
        @Override public StrategyType getStrategyType() { return StrategyType.HIGH; }
        @Override public String getPlacementId() { return "p-" + tag; }
        @Override public Singleton.SingletonType getSingletonType() { return type; }
    }

    /** The cache hands out the heaviest valid ad first, drops expired ones, and a heavier singleton of the same source replaces the older. */
    @Test
    public void cacheOrdersByWeightAndReplacesSingletons() {
        // Drops the cached singleton so the test gets a fresh RewardAdCache, and turns on the
        // logger so that replacements are recorded in EventTracker.EVENTS.
        GameTestSupport.set("ads.cache.RewardAdCache#INSTANCE", null);
        GameTestSupport.set("logger.GameAlexLogger#isLoggerEnable", true);
        RewardAdCache cache = RewardAdCache.getInstance();
        Ad light = new Ad("a", 3, Singleton.SingletonType.NONE);
        Ad heavy = new Ad("b", 10, Singleton.SingletonType.NONE);
        Ad middle = new Ad("c", 5, Singleton.SingletonType.NONE);
        // The ads are enqueued out of weight order: 3, then 10, then 5.
        cache.enqueuedAd(AdType.REWARD, StrategyType.HIGH, light);
        cache.enqueuedAd(AdType.REWARD, StrategyType.HIGH, heavy);
        cache.enqueuedAd(AdType.REWARD, StrategyType.HIGH, middle);
        // The heaviest ad expires after enqueueing, so dequeue skips and destroys it. It returns
        // 5, then 3, then null; the LOW pool is never filled.
        heavy.expired = true;
        assertSame(middle, cache.dequeueAd(StrategyType.HIGH));
        assertTrue(heavy.destroyed);
        assertSame(light, cache.dequeueAd(StrategyType.HIGH));
        assertNull(cache.dequeueAd(StrategyType.HIGH));
        assertNull(cache.dequeueAd(StrategyType.LOW));

        Ad first = new Ad("mp", 5, Singleton.SingletonType.SINGLETON);
        Ad better = new Ad("mp", 7, Singleton.SingletonType.SINGLETON);
        Ad worse = new Ad("mp", 2, Singleton.SingletonType.SINGLETON);
        // All three share tag "mp" as singletons. The heavier 7 replaces 5 and destroys it,
        // leaving one ad; the lighter 2 does not replace 7 and is added beside it, making two.
        cache.enqueuedAd(AdType.REWARD, StrategyType.HIGH, first);
        cache.enqueuedAd(AdType.REWARD, StrategyType.HIGH, better);
        assertTrue(first.destroyed);
        assertEquals(1, cache.getHighPoolSize());
        cache.enqueuedAd(AdType.REWARD, StrategyType.HIGH, worse);
        assertFalse(better.destroyed);
        assertEquals(2, cache.getHighPoolSize());
        // The first tracked event carries action "ad_replace", from the replacement above.
        assertEquals("ad_replace", ((android.os.Bundle) EventTracker.EVENTS.get(0)[1]).getString("action_s"));
    }

    /** The interstitial and splash ready checks see only the pools their shows take from. */
    @Test
    public void interstitialReadyChecksSeeTheirOwnPools() {
        GameTestSupport.set("ads.cache.InterstitialAdCache#INSTANCE", null);
        InterstitialAdCache cache = InterstitialAdCache.getInstance();
        // With only the SPLASH pool filled, the splash manager is ready and the main one is not; a
        // LOW entry gives the reverse.
        cache.enqueuedAd(AdType.INTERSTITIAL, StrategyType.SPLASH, new Ad("s", 1, Singleton.SingletonType.NONE));
        assertFalse(InterstitialAdManager.getInstance().isInterstitialAdReady());
        assertTrue(SplashInterAdManager.getInstance().isInterstitialAdReady());
        cache.clear();
        cache.enqueuedAd(AdType.INTERSTITIAL, StrategyType.LOW, new Ad("l", 1, Singleton.SingletonType.NONE));
        assertTrue(InterstitialAdManager.getInstance().isInterstitialAdReady());
        assertFalse(SplashInterAdManager.getInstance().isInterstitialAdReady());
    }

    /**
     * Sets a connected Wi-Fi network, or none at all when connected is false.
     */
    private static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Offline the preload fails and nothing is ready; the second network change (the first is skipped) reloads it,
     * and IronSource loads its rewarded video again by itself.
     */
    @Test
    public void networkChangeReloadsWhatIsNotReady() {
        setNetwork(false);
        ExampleActivity host = startGame(null);
        // Started offline, the preload fails, and neither show has anything to play.
        await(host, "game interstitial failed");
        assertFalse(host.gameAds.showInterstitial());
        assertFalse(host.gameAds.showReward());
        setNetwork(true);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The same intent is sent twice: after the first, nothing is ready; the second starts the
        // reload.
        host.sendBroadcast(change);
        idleFor(50);
        assertFalse(InterstitialAd.isAdReady());
        host.sendBroadcast(change);
        await(host, "game interstitial loaded");
        assertTrue(host.gameAds.showInterstitial());
        await(host, "game interstitial closed");
        // The reward is ready without the test calling loadReward.
        assertTrue(host.gameAds.showReward());
        await(host, "game reward rewarded");
    }

    /** A re-made IronSource banner replaces the shown one and is not ready until it loads. */
    @Test
    public void remadeBannerIsNotReadyUntilLoaded() {
        ExampleActivity host = startGame(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.gameAds.loadBanner();
        await(host, "game banner loaded");
        assertTrue(BannerAd.isAdReady());
        // Setting SanKS12 to "2" makes the IronSource banner again, after which it is not ready.
        CloudManager.update(GameTestSupport.MODULE, Collections.singletonMap("SanKS12", "2"));
        idleFor(20);
        assertFalse(BannerAd.isAdReady());
        // Only one banner layout is in the tree, so the re-made banner replaced the shown one
        // rather than being added beside it.
        List<View> attached = GameTestSupport.views(host.getWindow().getDecorView(), IronSourceBannerLayout.class);
        assertEquals(1, attached.size());
        host.events.clear();
        host.gameAds.loadBanner();
        await(host, "game banner loaded");
        host.gameAds.showBanner("b");
        assertEquals(View.VISIBLE, attached.get(0).getVisibility());
        // After the new load, the attached layout is visible and has children, so the load filled
        // the same attached view.
        assertTrue(((ViewGroup) attached.get(0)).getChildCount() > 0);
    }
}
