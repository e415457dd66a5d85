/*
 * Sets up the Stark ad SDK once per process and prepares per-activity adapters. checkInit collects
 * adapter class names and builds a parameter object whose URL handler reads StarkUrlConfigProp on
 * demand. It passes both to StarkSDK.init together with the application held in StarkContext. It
 * then routes SDK events to StarkStatisticLogger and the simplified analytics loggers, and gives
 * AdmobSourceHelper and FbSourceHelper callbacks that read timing limits from StarkAdCloudProp.
 * initActivity is a separate entry point that hands one activity and a shorter adapter list to
 * StarkSDK.initActivity.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.alex.analytics.AnalyticsLoggers;
import org.alex.analytics.SimplifyLogType;
import org.homeplanet.channel.AdActivityProvider;
import org.galvalor.stark.admob.adapter.AdmobSourceHelper;
import org.galvalor.stark.facebook.opt.FbSourceHelper;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.config.StarkUrlConfigProp;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.openapi.IAllowLoaderAdListener;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConfiguration;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.galvalor.stark.openapi.StarkParameter;
import org.galvalor.stark.openapi.StarkSDK;

public class StarkSdkInit {
    private static final String TAG = "Stark.Game." + StarkSdkInit.class.getSimpleName();
    public static final boolean DEBUG = false;

    /**
     * StarkContext.sApplication must be set before this call. If it is null, if context is null,
     * or once StarkSDK reports itself initialized, the method returns at once, so repeated calls
     * install the reporter and the source configs only once.
     */
    public static void checkInit(final Context context) {
        Application application = StarkContext.sApplication;
        if (application == null || context == null || StarkSDK.isIsInitialized()) {
            return;
        }
        // Fully qualified adapter class names passed to the SDK through withAdSourceListToInit.
        // They are plain strings, so a renamed or removed adapter class is not caught at compile
        // time.
        List<String> adapterClassNameList = new ArrayList<>();
        adapterClassNameList.add("org.galvalor.stark.athena.adapter.AthenaNative");

        adapterClassNameList.add("org.galvalor.stark.admob.adapter.AdmobInterstitial");
        adapterClassNameList.add("org.galvalor.stark.admob.adapter.AdmobRewardAd");
        adapterClassNameList.add("org.galvalor.stark.admob.adapter.AdmobNative");

        adapterClassNameList.add("org.galvalor.stark.facebook.adapter.FacebookInterstitial");
        adapterClassNameList.add("org.galvalor.stark.facebook.adapter.FacebookReward");
        adapterClassNameList.add("org.galvalor.stark.facebook.adapter.FacebookNative");

        adapterClassNameList.add("org.galvalor.stark.adcolony.adapter.AdColonyRewardAd");
        adapterClassNameList.add("org.galvalor.stark.adcolony.adapter.AdColonyInterstitialAd");

        adapterClassNameList.add("org.galvalor.stark.applovin.adapter.AppLovinRewardAd");
        adapterClassNameList.add("org.galvalor.stark.applovin.adapter.AppLovinInterstitial");

        adapterClassNameList.add("org.galvalor.stark.unity.adapter.UnityRewardAd");
        adapterClassNameList.add("org.galvalor.stark.unity.adapter.UnityInterstitial");

        adapterClassNameList.add("org.galvalor.stark.vungle.adapter.VungleRewardAd");
        adapterClassNameList.add("org.galvalor.stark.vungle.adapter.VungleInterstitial");

        adapterClassNameList.add("org.galvalor.stark.mopub.adapter.MopubReward");
        adapterClassNameList.add("org.galvalor.stark.mopub.adapter.MopubInterstitial");
        adapterClassNameList.add("org.galvalor.stark.mopub.adapter.MopubNative");

        adapterClassNameList.add("org.galvalor.stark.ironsource.IronSourceRewardAd");
        adapterClassNameList.add("org.galvalor.stark.ironsource.IronSourceInterstitial");

        adapterClassNameList.add("org.galvalor.stark.facebook.adapter.FacebookLiteBanner");
        adapterClassNameList.add("org.galvalor.stark.admob.adapter.AdmobLiteBanner");
        adapterClassNameList.add("org.galvalor.stark.mopub.adapter.MoPubLiteBanner");
        adapterClassNameList.add("org.galvalor.stark.applovin.adapter.AppLovinLiteBanner");

        adapterClassNameList.add("org.galvalor.stark.chartboost.adapter.ChartBoostRewardAd");
        adapterClassNameList.add("org.galvalor.stark.chartboost.adapter.ChartBoostInterstitial");

        adapterClassNameList.add("org.galvalor.stark.inmobi.adapter.InMobiBanner");
        adapterClassNameList.add("org.galvalor.stark.inmobi.adapter.InMobiNative");
        adapterClassNameList.add("org.galvalor.stark.inmobi.adapter.InMobiInterstitial");
        adapterClassNameList.add("org.galvalor.stark.inmobi.adapter.InMobiReward");

        adapterClassNameList.add("org.galvalor.stark.inneractive.adapter.InnerActiveLiteBanner");
        adapterClassNameList.add("org.galvalor.stark.inneractive.adapter.InnerActiveReward");
        adapterClassNameList.add("org.galvalor.stark.inneractive.adapter.InnerActiveInterstitial");

        adapterClassNameList.add("org.galvalor.stark.display.adapter.DisplayInterstitial");

        adapterClassNameList.add("org.galvalor.stark.tapjoy.adapter.TapjoyInterstitial");
        adapterClassNameList.add("org.galvalor.stark.tapjoy.adapter.TapjoyRewardAd");

        adapterClassNameList.add("org.galvalor.stark.smaato.adapter.SmaatoInterstitial");

        adapterClassNameList.add("org.galvalor.stark.youappi.adapter.YouappiInterstitial");

        adapterClassNameList.add("org.galvalor.stark.startapp.adapter.StartAppInterstitial");
        adapterClassNameList.add("org.galvalor.stark.startapp.adapter.StartAppRewardAd");

        // The channel id is read through the application context, while the version name is the
        // fixed string "1.0" and is not read from the package.
        StarkParameter starkParameter = new StarkParameter.Builder()
                .setChannelId(AdActivityProvider.getChannelId(application.getApplicationContext()))
                .setAppVersionName("1.0")
                .setStarkUrlHandler(new StarkParameter.StarkUrlHandler() {
                    @Override
                    public String getAdStrategyServerUrl() {
                        // Looked up on every call, so the SDK gets whatever URL StarkUrlConfigProp
                        // holds at that moment. It uses the context passed to checkInit, which
                        // this anonymous class keeps a reference to.
                        return StarkUrlConfigProp.getInstance(context).getAdStrategyServerUrl();
                    }

                    @Override
                    public String getAdOfferServerUrl() {
                        return StarkUrlConfigProp.getInstance(context).getAdOfferServerUrl();
                    }
                })
                .build();
        StarkConfiguration starkConfiguration = new StarkConfiguration.Builder()
                .withAllowLoaderAdListener(new IAllowLoaderAdListener() {
                    @Override
                    public boolean isAllowLoaderAd(String unitId, String placementId, StarkAdType starkAdType) {
                        // Returns true for every unit, placement and ad type, so this listener
                        // never blocks a load.
                        return true;
                    }
                }).withAdSourceListToInit(adapterClassNameList)
                .withStarkParameter(starkParameter)
                .build();
        // The application package name is the third argument. The event reporter and the source
        // configs below are installed only after this call returns.
        StarkSDK.init(application, starkConfiguration, application.getPackageName());
        // Both logEvent and logEventThenFlush forward to StarkStatisticLogger.logEvent and ignore
        // their context argument. Simplified events go to the AnalyticsLoggers logger chosen by
        // their log type.
        StarkEventsReporter.init(new StarkEventsReporter.IEventsReporter() {
            @Override
            public void logEvent(Context context, int code, Bundle extra) {
                StarkStatisticLogger.logEvent(code, extra);
            }

            @Override
            public void logEventThenFlush(Context context, int code, Bundle extra) {
                StarkStatisticLogger.logEvent(code, extra);
            }

            @Override
            public void LogEventSimplifyLogger(SimplifyLogType logType, String action) {
                AnalyticsLoggers.getSimplifyLogger(logType).log(action);
            }
        });

        // The interval limit is read from StarkAdCloudProp each time the helper asks, not copied
        // here, so a changed cloud value applies to later loads.
        AdmobSourceHelper.setsAdmobSourceConfig(new AdmobSourceHelper.IAdmobSourceConfig() {
            @Override
            public long getLoadIntervalLimitTime() {
                return StarkAdCloudProp.getInstance().getAdmobLoadIntervalTIime();
            }
        });

        // Both the too-frequent protection time and the load interval limit are read fresh from
        // StarkAdCloudProp on every call.
        FbSourceHelper.setsFbSourceConfig(new FbSourceHelper.IFbSourceConfig() {
            @Override
            public long getTooFrequentProtectionTime() {
                return StarkAdCloudProp.getInstance().getFacebookLoadTooFrequentlyProtectionTime();
            }

            @Override
            public long getLoadIntervalLimitTime() {
                return StarkAdCloudProp.getInstance().getFacebookLoadIntervalTIime();
            }
        });
    }

    /**
     * A null activity is ignored. Otherwise StarkSDK.initActivity gets this fixed list, which
     * holds only interstitial, reward and lite-banner adapters and none of the native adapters
     * registered in checkInit.
     */
    public static void initActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        String[] adapterClassNames = new String[]{
                "org.galvalor.stark.admob.adapter.AdmobInterstitial",
                "org.galvalor.stark.admob.adapter.AdmobRewardAd",

                "org.galvalor.stark.facebook.adapter.FacebookInterstitial",
                "org.galvalor.stark.facebook.adapter.FacebookReward",

                "org.galvalor.stark.adcolony.adapter.AdColonyRewardAd",
                "org.galvalor.stark.applovin.adapter.AppLovinRewardAd",
                "org.galvalor.stark.applovin.adapter.AppLovinInterstitial",
                "org.galvalor.stark.unity.adapter.UnityRewardAd",
                "org.galvalor.stark.vungle.adapter.VungleRewardAd",

                "org.galvalor.stark.adcolony.adapter.AdColonyInterstitialAd",
                "org.galvalor.stark.vungle.adapter.VungleInterstitial",

                "org.galvalor.stark.mopub.adapter.MopubReward",
                "org.galvalor.stark.mopub.adapter.MopubInterstitial",

                "org.galvalor.stark.ironsource.IronSourceRewardAd",
                "org.galvalor.stark.ironsource.IronSourceInterstitial",

                "org.galvalor.stark.facebook.adapter.FacebookLiteBanner",
                "org.galvalor.stark.admob.adapter.AdmobLiteBanner",
                "org.galvalor.stark.mopub.adapter.MoPubLiteBanner",
                "org.galvalor.stark.applovin.adapter.AppLovinLiteBanner",

                "org.galvalor.stark.chartboost.adapter.ChartBoostRewardAd",
                "org.galvalor.stark.chartboost.adapter.ChartBoostInterstitial",
        };
        StarkSDK.initActivity(activity, adapterClassNames);
    }
}
