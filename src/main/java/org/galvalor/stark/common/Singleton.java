/*
 * Maps an ad adapter's class-name string to a SingletonType that says how its instances are
 * shared. A static initializer indexes every SingletonSource constant by its sampleClass once, at
 * class load. getSingletonType looks a name up in that map and falls back to NONE for any name
 * that is null, empty or not listed.
 */
package org.galvalor.stark.common;

import android.text.TextUtils;

import java.util.HashMap;

public class Singleton {

    private static HashMap<String, SingletonSource> singletonSourceMap;

    static {
        // The map is filled in declaration order, so when two constants share a sampleClass the
        // later one replaces the earlier. DISPLAYIO_INTERSTITIAL and DISPLAY_INTERSTITIAL both use
        // "DisplayInterstitial"; the map keeps DISPLAY_INTERSTITIAL, whose type is the same
        // SINGLETON.
        singletonSourceMap = new HashMap<>();
        for (SingletonSource singletonSource : SingletonSource.values()) {
            singletonSourceMap.put(singletonSource.sampleClass, singletonSource);
        }
    }

    public enum SingletonType {
        NONE, SINGLETON, SINGLETON_SAME_PID
    }

    /**
     * Each constant pairs a class-name key with its sharing type. Adding a constant here is enough
     * for getSingletonType to recognise the key, since the static block indexes all values().
     */
    public enum SingletonSource {
        VUNGLE_INTERSTITIAL("VungleInterstitial", SingletonType.SINGLETON_SAME_PID),
        VUNGLE_REWARD("VungleRewardAd", SingletonType.SINGLETON_SAME_PID),

        APPLOVIN_INTERSTITIAL("AppLovinInterstitial", SingletonType.SINGLETON_SAME_PID),
        APPLOVIN_REWARD("AppLovinRewardAd", SingletonType.SINGLETON_SAME_PID),

        CHARTBOOST_INTERSTITIAL("ChartBoostInterstitial", SingletonType.SINGLETON_SAME_PID),
        CHARTBOOST_REWARD("ChartBoostRewardAd", SingletonType.SINGLETON_SAME_PID),

        INMOBI_INTERSTITIAL("InMobiInterstitial", SingletonType.SINGLETON),
        INMOBI_REWARD("InMobiReward", SingletonType.SINGLETON),

        INNERACTIVE_INTERSTITIAL("InnerActiveInterstitial", SingletonType.SINGLETON),
        INNERACTIVE_REWARD("InnerActiveReward", SingletonType.SINGLETON),

        IQZONE_INTERSTITIAL("IQZoneInterstitial", SingletonType.SINGLETON),
        IQZONE_REWARD("IQZoneRewardVideo", SingletonType.SINGLETON),

        IRONSOURCE_INTERSTITIAL("IronSourceInterstitial", SingletonType.SINGLETON),
        IRONSOURCE_REWARD("IronSourceRewardAd", SingletonType.SINGLETON),

        STARTAPP_INTERSTITIAL("StartAppInterstitial", SingletonType.SINGLETON),
        STARTAPP_REWARD("StartAppRewardAd", SingletonType.SINGLETON),

        TAPJOY_INTERSTITIAL("TapjoyInterstitial", SingletonType.SINGLETON),
        TAPJOY_REWARD("TapjoyRewardAd", SingletonType.SINGLETON),

        UNITY_INTERSTITIAL("UnityInterstitial", SingletonType.SINGLETON),
        UNITY_REWARD("UnityRewardAd", SingletonType.SINGLETON),

        ADCOLONY_INTERSTITIAL("AdColonyInterstitialAd", SingletonType.SINGLETON),
        ADCOLONY_REWARD("AdColonyRewardAd", SingletonType.SINGLETON),

        ADMOB_INTERSTITIAL("AdmobInterstitial", SingletonType.NONE),
        ADMOB_REWARD("AdmobRewardAd", SingletonType.NONE),

        DISPLAYIO_INTERSTITIAL("DisplayInterstitial", SingletonType.SINGLETON),

        MOPUB_INTERSTITIAL("MopubInterstitial", SingletonType.NONE),
        MOPUB_REWARD("MopubReward", SingletonType.SINGLETON_SAME_PID),

        SENJOY_REWARD("SenjoyRewardAd", SingletonType.SINGLETON),

        FACEBOOK_INTERSTITIAL("FacebookInterstitial", SingletonType.NONE),
        FACEBOOK_REWARD("FacebookReward", SingletonType.NONE),

        CRITEO_INTERSTITIAL("CriteoInterstitial", SingletonType.SINGLETON),

        SMAATO_INTERSTITIAL("SmaatoInterstitial", SingletonType.SINGLETON),

        DISPLAY_INTERSTITIAL("DisplayInterstitial", SingletonType.SINGLETON),

        YOUAPPI_INTERSTITIAL("YouappiInterstitial", SingletonType.NONE)
        ;

        /**
         * This is the exact, case-sensitive key used by the static lookup map.
         */
        public String sampleClass;
        public SingletonType singletonType;

        SingletonSource(String sampleClass, SingletonType singletonType) {
            this.sampleClass = sampleClass;
            this.singletonType = singletonType;
        }
    }

    /**
     * For example, "VungleRewardAd" gives SINGLETON_SAME_PID, "AdmobInterstitial" gives NONE from
     * its own entry, and "vunglerewardad" gives NONE because the key match is case-sensitive.
     */
    public static SingletonType getSingletonType(String sampleClass) {
        SingletonType singletonType = SingletonType.NONE;
        // TextUtils.isEmpty covers both null and "", so the map is never queried with a null key.
        // No stored value is null, so the inner check always passes for a found key.
        if (!TextUtils.isEmpty(sampleClass) && singletonSourceMap.containsKey(sampleClass)) {
            SingletonSource singletonSource = singletonSourceMap.get(sampleClass);
            if (singletonSource != null) {
                singletonType = singletonSource.singletonType;
            }
        }
        return singletonType;
    }
}
