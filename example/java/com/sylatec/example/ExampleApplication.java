/*
 * Starts, in a fixed order, the modules a host game needs, and points the ad SDK at a local
 * server. onCreate installs the analytics tracker before any other module starts. It then
 * initialises the cloud, update, recommendation and game-center modules and starts a StarkServer
 * from an asset's placement table. The SDK's parameters get a URL handler that returns that
 * server's paths. A settings file is written before StarkSDK.init; the events reporter, consent
 * and finally the game-ad layer follow. The static helpers say, trackAnalytics, writeFile and
 * readAsset are shared with the other host classes.
 */
package com.sylatec.example;

import android.app.Application;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.jalnenor.GameCenterManager;

import core.cloud.CloudManager;
import org.alex.analytics.AnalyticsLoggers;
import com.miralor.NoxSdk;
import org.cylato.recommend.cloudv5.GameCenterCloudHelper;
import org.cylato.recommend.cloudv5.SqcardCloudV5;
import org.galvalor.stark.game.openapi.StarkGameAdSDK;
import org.galvalor.stark.openapi.StarkConfiguration;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.galvalor.stark.openapi.StarkParameter;
import org.galvalor.stark.openapi.StarkSDK;
import standin.StarkServer;

/**
 * The example host game's Application: it initialises the modules as a host game would.
 */
public class ExampleApplication extends Application {

    /** The ad adapters the host game ships, handed to the SDK's init. */
    public static final List<String> AD_SOURCES = new ArrayList<>(Arrays.asList(
            "org.galvalor.stark.facebook.adapter.FacebookNative",
            "org.galvalor.stark.facebook.adapter.FacebookInterstitial",
            "org.galvalor.stark.facebook.adapter.FacebookReward",
            "org.galvalor.stark.facebook.adapter.FacebookLiteBanner",
            "org.galvalor.stark.inmobi.adapter.InMobiBanner",
            "org.galvalor.stark.inmobi.adapter.InMobiInterstitial",
            "org.galvalor.stark.youappi.adapter.YouappiInterstitial",
            "org.galvalor.stark.smaato.adapter.SmaatoBanner",
            "org.galvalor.stark.smaato.adapter.SmaatoInterstitial",
            "org.galvalor.stark.startapp.adapter.StartAppInterstitial",
            "org.galvalor.stark.startapp.adapter.StartAppLiteBanner",
            "org.galvalor.stark.startapp.adapter.StartAppNative",
            "org.galvalor.stark.startapp.adapter.StartAppRewardAd",
            "org.galvalor.stark.mopub.adapter.MoPubLiteBanner",
            "org.galvalor.stark.mopub.adapter.MopubInterstitial",
            "org.galvalor.stark.mopub.adapter.MopubNative",
            "org.galvalor.stark.mopub.adapter.MopubReward",
            "org.galvalor.stark.adcolony.adapter.AdColonyInterstitialAd",
            "org.galvalor.stark.adcolony.adapter.AdColonyRewardAd",
            "org.galvalor.stark.display.adapter.DisplayInterstitial",
            "org.galvalor.stark.athena.adapter.AthenaNative",
            "org.galvalor.stark.admob.adapter.AdmobInterstitial",
            "org.galvalor.stark.admob.adapter.AdmobRewardAd",
            "org.galvalor.stark.admob.adapter.AdmobNative",
            "org.galvalor.stark.admob.adapter.AdmobLiteBanner",
            "org.galvalor.stark.admob.adapter.AdmobBanner",
            "org.galvalor.stark.applovin.adapter.AppLovinInterstitial",
            "org.galvalor.stark.applovin.adapter.AppLovinRewardAd",
            "org.galvalor.stark.applovin.adapter.AppLovinLiteBanner",
            "org.galvalor.stark.applovin.adapter.ApplovinNative",
            "org.galvalor.stark.unity.adapter.UnityInterstitial",
            "org.galvalor.stark.unity.adapter.UnityRewardAd",
            "org.galvalor.stark.chartboost.adapter.ChartBoostInterstitial",
            "org.galvalor.stark.chartboost.adapter.ChartBoostRewardAd",
            "org.galvalor.stark.vungle.adapter.VungleInterstitial",
            "org.galvalor.stark.vungle.adapter.VungleRewardAd",
            "org.galvalor.stark.tapjoy.adapter.TapjoyInterstitial",
            "org.galvalor.stark.tapjoy.adapter.TapjoyRewardAd"
    ));

    /** What the game's analytics loggers recorded, as the host's tracker heard it. */
    public static final List<AnalyticsLoggers.Event> ANALYTICS = new CopyOnWriteArrayList<>();

    /**
     * Every progress line goes to standard output with a fixed prefix: say("x") prints "[example]
     * x".
     */
    static void say(String what) {
        System.out.println("[example] " + what);
    }

    /** The game's analytics: each event of its loggers (the game-ad layer's among them) is printed. */
    static void trackAnalytics() {
        // Each event is stored and printed as one line, "analytics <logger> <eventId>" followed by
        // its text, or by its params when the text is null.
        AnalyticsLoggers.setTracker(event -> {
            ANALYTICS.add(event);
            say("analytics " + event.logger + " " + event.eventId + " " + (event.text != null ? event.text : event.params));
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed first, before any module below is initialised.
        trackAnalytics();
        CloudManager.init(this);
        NoxSdk.init(this, new ExampleNoxConfig());
        GameCenterCloudHelper.INSTANCE.Init();
        SqcardCloudV5.init(this);
        GameCenterManager.init(this);
        say("application created");

        // The ad servers are stand-ins on this machine, answering from the host's placement table.
        final StarkServer server = StarkServer.start(readAsset(this, "stark_placements.json"));
        // The handler calls server.baseUrl() each time the SDK asks, so both URLs follow the
        // server started above. The server is a final local so the anonymous class can capture it.
        StarkParameter parameter = new StarkParameter.Builder()
                .setAppVersionName("1.0")
                .setStarkUrlHandler(new StarkParameter.StarkUrlHandler() {
                    @Override
                    public String getAdStrategyServerUrl() {
                        return server.baseUrl() + StarkServer.STRATEGY_PATH;
                    }

                    @Override
                    public String getAdOfferServerUrl() {
                        return server.baseUrl() + StarkServer.OFFER_PATH;
                    }
                })
                .build();
        // Written before StarkSDK.init so that the file is already in the files folder when init
        // runs. FileOutputStream truncates, so it replaces any earlier file with this single
        // newline-terminated key=value line.
        writeFile(this, "stark_global.prop", "offer.c.url=" + server.baseUrl() + StarkServer.COLLECT_PATH + "\n");
        // The adapter list is the same AD_SOURCES that ExampleActivity later turns into an array
        // for initActivity; the package name is the third argument.
        StarkSDK.init(this, new StarkConfiguration.Builder()
                .withStarkParameter(parameter)
                .withAdSourceListToInit(AD_SOURCES)
                .build(), getPackageName());
        // Installed after init; ExampleEventsReporter forwards each SDK event to the analytics
        // loggers, whose tracker was set at the top of onCreate.
        StarkEventsReporter.init(new ExampleEventsReporter());
        StarkSDK.initConsent(this);
        // Prints what StarkSDK reports about its own initialisation, together with the server
        // address the URLs were built from.
        say("SDK initialised: " + StarkSDK.isIsInitialized() + ", ad server " + server.baseUrl());

        // The game-ad layer: the launcher, created next, becomes its main activity.
        StarkGameAdSDK.initADSDK(this);
    }

    /** The SDK's settings file, in the files folder where an updated copy goes. */
    static void writeFile(Context context, String name, String text) {
        // Try-with-resources closes the stream even when the write fails. An IOException only
        // prints a line, so the caller carries on without the file.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            say("could not write " + name + ": " + e);
        }
    }

    /**
     * Reads an asset whole and decodes it as UTF-8. A missing or unreadable asset yields "{}"
     * instead of an exception.
     */
    static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read reports the end of the stream with -1.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "{}";
        }
    }
}
