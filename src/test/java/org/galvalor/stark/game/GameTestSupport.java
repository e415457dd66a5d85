package org.galvalor.stark.game;

import static com.sylatec.example.HostTestSupport.idleFor;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.IronSource;
import com.sylatec.example.ExampleActivity;
import com.sylatec.example.HostTestSupport;

import org.alex.analytics.AnalyticsLoggers;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.openapi.StarkGameAdSDK;
import org.robolectric.RuntimeEnvironment;
import org.statistics.proxy.EventTracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import core.cloud.CloudManager;

/**
 * Starts the example host as a game under one stored cloud value, as a new process would: the
 * game layer's static state (one JVM runs every test) is dropped first.
 */
final class GameTestSupport {
    static final String MODULE = "g_trade_game_ad_sdk";

    private static final String[] SINGLETONS = {
            "core.RewardedDispatcher#INSTANCE", "core.InterstitialDispatcher#INSTANCE",
            "core.BannerDispatcher#instance", "core.NativeDispatcher#instance",
            "ads.reward.RewardAdManager#INSTANCE", "ads.interstitial.InterstitialAdManager#INSTANCE",
            "ads.interstitial.SplashInterAdManager#INSTANCE", "ads.banner.BannerAdManager#INSTANCE",
            "ads.nativead.NativeAdManager#INSTANCE", "ads.cache.RewardAdCache#INSTANCE",
            "ads.cache.InterstitialAdCache#INSTANCE", "ads.banner.BannerAdCache#INSTANCE",
            "ads.nativead.NativeAdCache#INSTANCE", "adapter.MoPubSdkInit#instance"};

    private GameTestSupport() {
    }

    /** Stores the value that every key of StarkAdCloudProp reads (its keys are all ""). */
    static void store(String value) {
        CloudManager.update(MODULE, Collections.singletonMap("", value));
    }

    /** Starts the host game with stored (null: nothing stored) and returns its launcher. */
    static ExampleActivity startGame(String stored) {
        Application app = RuntimeEnvironment.getApplication();
        if (stored != null) {
            store(stored);
        }
        for (String s : SINGLETONS) {
            set(s, null);
        }
        set("common.StarkGameConfig#isInitAfterOneMinute", false);
        set("utils.NetworkChangedReceiver#isFirst", true);
        set("logger.GameAlexLogger#isLoggerEnable", StarkAdCloudProp.getInstance().isAdLoggerEnable());
        if (StarkContext.sApplication != app) {
            // the layer was started by an earlier test's Application
            set("openapi.StarkGameAdSDK#sInitialized", false);
            set("core.MediationManager#INSTANCE", null);
            StarkGameAdSDK.initADSDK(app);
        }
        ExampleActivity host = HostTestSupport.startHost();
        idleFor(10);
        return host;
    }

    /** Lets the next test's Application start the game layer afresh. */
    static void cleanup() {
        set("openapi.StarkGameAdSDK#sInitialized", false);
        set("core.MediationManager#INSTANCE", null);
        StarkContext.sApplication = null;
        IronSource.reset();
        CloudManager.reset();
        EventTracker.reset();
        AnalyticsLoggers.reset();
    }

    static void set(String classAndField, Object value) {
        String[] parts = classAndField.split("#");
        try {
            Field f = Class.forName("org.galvalor.stark.game." + parts[0]).getDeclaredField(parts[1]);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until check holds, or fails after 10 s. */
    static void until(String what, java.util.function.BooleanSupplier check) {
        long end = System.currentTimeMillis() + 10000;
        while (!check.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idleFor(20);
        }
    }

    /** The views of type under root. */
    static List<View> views(View root, Class<?> type) {
        List<View> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }
}
