/*
 * Builds Android Bundles for ad dispatch, ad lifecycle and cache replacement events, and sends
 * each one to EventTracker under one shared event key. Public methods choose an action and pass it
 * to one of two private builders. One builder writes game_ad_dispatch events and the other writes
 * game_ad_status events; name_s tells them apart. A static flag read from cloud config gates both
 * builders. For the STARK source, events also carry counts read from the per-type ad cache
 * singletons at the moment of logging.
 */
package org.galvalor.stark.game.logger;

import android.os.Bundle;
import android.text.TextUtils;

import org.statistics.proxy.EventTracker;
import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.game.ads.banner.BannerAdCache;
import org.galvalor.stark.game.ads.cache.InterstitialAdCache;
import org.galvalor.stark.game.ads.cache.RewardAdCache;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.nativead.NativeAdCache;

public class GameAlexLogger {

    private static final boolean DEBUG = false;
    /**
     * Read once in the static block when the class loads, so later changes to the cloud property
     * have no effect here; while it is false, every entry point except logAdCacheReplace returns
     * early.
     */
    private static boolean isLoggerEnable = false;
    private static final String XALEX_GAME_LOGGER = "game_ad_logger";
    private static final String TAG = "Stark.Game.GameAlexLogger";

    static {
        isLoggerEnable = StarkAdCloudProp.getInstance().isAdLoggerEnable();
    }

    /**
     * The dispatch methods take the source as a raw string, while the status methods below take
     * the MediationSource enum.
     */
    public static void logDispatchShow(String mediationSource, AdType adType) {
        if (!isLoggerEnable) {
            return;
        }
        logDispatch(EventAction.AD_SHOW, mediationSource, adType);
    }

    public static void logDispatchLoad(String mediationSource, AdType adType) {
        if (!isLoggerEnable) {
            return;
        }
        logDispatch(EventAction.AD_LOAD, mediationSource, adType);
    }

    /**
     * adType must be non-null, because its name is read without a check.
     */
    private static void logDispatch(EventAction action, String mediationSource, AdType adType) {
        if (!isLoggerEnable) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("name_s", EventName.AD_DISPATCHER.name);
        bundle.putString("action_s", action.name);
        bundle.putString("type_s", adType.name);
        bundle.putString("source_s", mediationSource);
        // The cached-ad count is added only when the string equals the decimal form of
        // MediationSource.STARK.position. For any other, empty or null source, count_l is left out
        // rather than set to zero.
        if (!TextUtils.isEmpty(mediationSource) && TextUtils.equals(mediationSource, String.valueOf(MediationSource.STARK.position))) {
            bundle.putInt("count_l", getCurrentCachedAdSize(adType));
        }

        EventTracker.logEvent(XALEX_GAME_LOGGER, bundle);
    }


    /**
     * Each action has two overloads, and the short one passes null strategy and load type, so
     * those keys are left out even for STARK. Only the fill overloads pass a real result code and
     * time; every other action passes null and 0.
     */
    public static void logAdLoad(StrategyType usingStrategyType, LoadType usingLoadType, MediationSource source, AdType adType) {
        logAdEventStatus(EventAction.AD_LOAD, usingStrategyType, usingLoadType, source, adType, null, 0);
    }

    public static void logAdLoad(MediationSource source, AdType adType) {
        logAdEventStatus(EventAction.AD_LOAD, null, null, source, adType, null, 0);
    }

    public static void logAdFill(StrategyType usingStrategyType, LoadType usingLoadType, MediationSource source, AdType adType, String resultCode, long takeTime) {
        logAdEventStatus(EventAction.AD_FILL, usingStrategyType, usingLoadType, source, adType, resultCode, takeTime);
    }

    public static void logAdFill(MediationSource source, AdType adType, String resultCode, long takeTime) {
        logAdEventStatus(EventAction.AD_FILL, null, null, source, adType, resultCode, takeTime);
    }

    public static void logAdShow(StrategyType usingStrategyType, LoadType usingLoadType, MediationSource source, AdType adType) {
        logAdEventStatus(EventAction.AD_SHOW, usingStrategyType, usingLoadType, source, adType, null, 0L);
    }

    public static void logAdShow(MediationSource source, AdType adType) {
        logAdEventStatus(EventAction.AD_SHOW, null, null, source, adType, null, 0L);
    }

    public static void logAdClick(StrategyType usingStrategyType, LoadType usingLoadType, MediationSource source, AdType adType) {
        logAdEventStatus(EventAction.AD_CLICK, usingStrategyType, usingLoadType, source, adType, null, 0L);
    }

    public static void logAdClick(MediationSource source, AdType adType) {
        logAdEventStatus(EventAction.AD_CLICK, null, null, source, adType, null, 0L);
    }

    public static void logAdReward(StrategyType usingStrategyType, LoadType usingLoadType, MediationSource source, AdType adType) {
        logAdEventStatus(EventAction.AD_REWARD, usingStrategyType, usingLoadType, source, adType, null, 0L);
    }

    public static void logAdReward(MediationSource source, AdType adType) {
        logAdEventStatus(EventAction.AD_REWARD, null, null, source, adType, null, 0L);
    }

    public static void logAdClose(StrategyType usingStrategyType, LoadType usingLoadType, MediationSource source, AdType adType) {
        logAdEventStatus(EventAction.AD_CLOSE, usingStrategyType, usingLoadType, source, adType, null, 0L);
    }

    public static void logAdClose(MediationSource source, AdType adType) {
        logAdEventStatus(EventAction.AD_CLOSE, null, null, source, adType, null, 0L);
    }


    /**
     * source and adType must be non-null, since their names are read before any check.
     */
    private static void logAdEventStatus(EventAction action, StrategyType usingStrategyType, LoadType usingLoadType, MediationSource source, AdType adType, String resultCode, long takeTime) {
        if (!isLoggerEnable) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("name_s", EventName.AD_STAUS.name);
        bundle.putString("action_s", action.name);
        bundle.putString("source_s", source.name);
        bundle.putString("type_s", adType.name);

        // Strategy, sub type and pool counts are added only for STARK; other sources get just
        // name, action, source and type.
        if (source == MediationSource.STARK) {
            if (null != usingStrategyType) {
                bundle.putString("strategy_type_s", usingStrategyType.name);
            }
            if (null != usingLoadType) {
                bundle.putString("sub_type_s", usingLoadType.name);
            }
            // Example: a STARK banner event gets count1_l = 0, because the high-pool switch has no
            // banner case, and count2_l = the full banner cache size.
            int highPoolSize = getCurrentHighPoolAdSize(adType);
            int lowPoolSize = getCurrentLowPoolAdSize(adType);
            bundle.putInt("count1_l", highPoolSize);
            bundle.putInt("count2_l", lowPoolSize);
        }

        if (!TextUtils.isEmpty(resultCode)) {
            bundle.putString("result_code_s", resultCode);
        }
        // A null or empty result code is left out, and so is a take time of zero or less, so a
        // fill measured at 0 ms has no take_l key.
        if (takeTime > 0) {
            bundle.putLong("take_l", takeTime);
        }
        EventTracker.logEvent(XALEX_GAME_LOGGER, bundle);
    }


    private static int getCurrentCachedAdSize(AdType adType) {
        int size = 0;
        switch (adType) {
            case INTERSTITIAL:
                size = InterstitialAdCache.getInstance().getSize();
                break;
            case BANNER:
                size = BannerAdCache.getInstance().getSize();
                break;
            case REWARD:
                size = RewardAdCache.getInstance().getSize();
                break;
            case NATIVE:
                size = NativeAdCache.getInstance().getSize();
                break;
            default:
                break;
        }
        return size;
    }

    /**
     * Only the interstitial and reward caches report a high pool here; every other type gives 0.
     */
    private static int getCurrentHighPoolAdSize(AdType adType) {
        int size = 0;
        switch (adType) {
            case INTERSTITIAL:
                size = InterstitialAdCache.getInstance().getHighPoolSize();
                break;
            case REWARD:
                size = RewardAdCache.getInstance().getHighPoolSize();
                break;
            default:
                break;
        }
        return size;
    }

    /**
     * Banner and native have no pool split in this switch, so their whole cache size counts as the
     * low pool, the same value getCurrentCachedAdSize returns for them.
     */
    private static int getCurrentLowPoolAdSize(AdType adType) {
        int size = 0;
        switch (adType) {
            case INTERSTITIAL:
                size = InterstitialAdCache.getInstance().getLowPoolSize();
                break;
            case BANNER:
                size = BannerAdCache.getInstance().getSize();
                break;
            case REWARD:
                size = RewardAdCache.getInstance().getLowPoolSize();
                break;
            case NATIVE:
                size = NativeAdCache.getInstance().getSize();
                break;
            default:
                break;
        }
        return size;
    }

    // ---------------- Common Analytics ---------------------------

    public enum EventName {
        /**
         * The string of each constant becomes name_s; the outer class can read the private name
         * field because the enum is nested.
         */
        AD_DISPATCHER("game_ad_dispatch"),
        AD_STAUS("game_ad_status"),
        AD_CACHE("game_ad_cache");

        EventName(String name) {
            this.name = name;
        }

        private String name;
    }


    public enum EventAction {
        AD_LOAD("ad_load"),
        AD_FILL("ad_fill"),
        AD_SHOW("ad_show"),
        AD_CLICK("ad_click"),
        AD_REWARD("ad_reward"),
        AD_CLOSE("ad_close"),
        AD_REPLACE("ad_replace");

        EventAction(String name) {
            this.name = name;
        }

        private String name;
    }


    // ---------------- Cache Analytics ---------------------------
    public static void logAdCacheReplace(String position, AdType adType, Singleton.SingletonType singletonType) {
        // Has no isLoggerEnable check, so it sends its event even when the other methods are off;
        // position goes to source_s and the constant name of the singleton type goes to
        // sub_type_s.
        Bundle bundle = new Bundle();
        bundle.putString("name_s", EventName.AD_CACHE.name);
        bundle.putString("action_s", EventAction.AD_REPLACE.name);
        bundle.putString("type_s", adType.name);
        bundle.putString("source_s", position);
        bundle.putString("sub_type_s", singletonType.name());
        EventTracker.logEvent(XALEX_GAME_LOGGER, bundle);
    }

}
