/*
 * Reads ad settings from CloudConfig through a lazily created singleton, and each getter passes
 * CloudConfig a default of its own. Enable flags are stored as ints and count as on only when
 * equal to 1; every flag getter passes 1 as its default. Most position ids use a metadata value
 * read by AppkeyUtils from StarkContext.sContext as their default, while the splash id and the
 * MOPUB unit ids read only metadata. isRetryAdEnable and getRetryOnceInterval route an int ad type
 * to its tier getter for LoadRetryStrategy.
 */
package org.galvalor.stark.game.ads.config;

import org.dorravio.library.CloudConfig;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.common.StarkGameConfig;
import org.galvalor.stark.game.utils.AppkeyUtils;

public class StarkAdCloudProp {
    private static final String TAG = "";
    /**
     * Volatile, so the unsynchronized null check in getInstance sees a fully built instance.
     */
    private static volatile StarkAdCloudProp mInstance = null;
    /**
     * Metadata keys handed to AppkeyUtils, either as fallbacks for position ids or as the only
     * source of an id.
     */
    private static final String STARK_REWARD_LOW_AD_POSITION_ID = "";
    private static final String STARK_INTERSTITIAL_HIGH_AD_POSITION_ID = "";
    private static final String STARK_INTERSTITIAL_LOW_AD_POSITION_ID = "";
    private static final String STARK_SPLASH_INTERSTITIAL_AD_POSITION_ID = "";
    private static final String STARK_REWARD_HIGH_AD_POSITION_ID = "";
    private static final String STARK_NATIVE_AD_POSITION_ID = "";
    private static final String STARK_BANNER_AD_POSITION_ID = "";
    private static final String MOPUB_REWARD_UNIT_ID = "";
    private static final String MOPUB_INTERSTITIAL_UNIT_ID = "";


    /**
     * CloudConfig keys for the on/off flags and the intervals read below.
     */
    public static final String TRADE_GAME_AD_MASTER_ENABLE = "";
    public static final String TRADE_GAME_AD_REWARD_ENABLE = "";
    public static final String TRADE_GAME_AD_REWARD_HIGH_ENABLE = "";
    public static final String TRADE_GAME_AD_INTERSTITIAL_ENABLE = "";
    public static final String TRADE_GAME_AD_INTERSTITIAL_HIGH_ENABLE = "";
    public static final String TRADE_GAME_AD_NATIVE_ENABLE = "";
    public static final String TRADE_GAME_AD_BANNER_ENABLE = "";
    public static final String TRADE_GAME_AD_FACEBOOK_LOAD_INTERVAL_SEC = "";
    public static final String TRADE_GAME_AD_FACEBOOK_LOAD_TOO_FREQUENTLY_PROTECTION_SEC = "";
    public static final String TRADE_GAME_AD_ADMOB_LOAD_INTERVAL_SEC = "";
    public static final String TRADE_GAME_AD_LOGGER_ENABLE = "";
    /**
     * Keys for the per-tier retry switches and the comma-separated minute lists used by
     * LoadRetryStrategy.
     */
    public static final String TRADE_GAME_AD_REWARD_RETRY_HIGH_ENABLE = "";
    public static final String TRADE_GAME_AD_REWARD_RETRY_LOW_ENABLE = "";
    public static final String TRADE_GAME_AD_INTERSTITIAL_RETRY_HIGH_ENABLE = "";
    public static final String TRADE_GAME_AD_INTERSTITIAL_RETRY_LOW_ENABLE = "";
    public static final String TRADE_GAME_AD_REWARD_RETRY_HIGH_LOAD_INTERVAL_MIN = "";
    public static final String TRADE_GAME_AD_REWARD_RETRY_LOW_LOAD_INTERVAL_MIN = "";
    public static final String TRADE_GAME_AD_INTERSTITIAL_RETRY_HIGH_LOAD_INTERVAL_MIN = "";
    public static final String TRADE_GAME_AD_INTERSTITIAL_RETRY_LOW_LOAD_INTERVAL_MIN = "";
    /**
     * Keys for the splash count and the splash show-delay settings.
     */
    public static final String TRADE_GAME_SPLASH_AD_NEW_PRO_COUNT = "";
    public static final String TRADE_GAME_SPLASH_AD_DELAY_SHOW_SEC = "";

    /**
     * Key for the int that getSelectSDKStratergy returns.
     */
    public static final String TRADE_GAME_AD_SELECT_SDK_STRATEGY = "";


    /**
     * Keys for the cloud position ids, strategy strings, cache pool sizes and loop interval read
     * further down.
     */
    public static final String TRADE_GAME_AD_REWARD_HIGH_ADPOSITIONID = "";
    public static final String TRADE_GAME_AD_REWARD_LOW_ADPOSITIONID = "";
    public static final String TRADE_GAME_AD_INTERSTITIAL_HIGH_ADPOSITIONID = "";
    public static final String TRADE_GAME_AD_INTERSTITIAL_LOW_ADPOSITIONID = "";
    public static final String TRADE_GAME_AD_NATIVE_ADPOSITIONID = "";
    public static final String TRADE_GAME_AD_BANNER_ADPOSITIONID = "";
    public static final String TRADE_GAME_AD_REWARD_HIGH_STRATEGY = "";
    public static final String TRADE_GAME_AD_REWARD_LOW_STRATEGY = "";
    public static final String TRADE_GAME_AD_INTERSTITIAL_HIGH_STRATEGY = "";
    public static final String TRADE_GAME_AD_INTERSTITIAL_LOW_STRATEGY = "";
    public static final String TRADE_GAME_AD_NATIVE_STRATEGY = "";
    public static final String TRADE_GAME_AD_BANNER_STRATEGY = "";
    public static final String TRADE_GAME_AD_REWARD_HIGH_CACHE_POOL_COUNT = "";
    public static final String TRADE_GAME_AD_REWARD_LOW_CACHE_POOL_COUNT = "";
    public static final String TRADE_GAME_AD_INTERSTITIAL_HIGH_CACHE_POOL_COUNT = "";
    public static final String TRADE_GAME_AD_INTERSTITIAL_LOW_CACHE_POOL_COUNT = "";
    public static final String TRADE_GAME_AD_NATIVE_CACHE_POOL_COUNT = "";
    public static final String TRADE_GAME_AD_BANNER_CACHE_POOL_COUNT = "";
    public static final String TRADE_GAME_AD_LOOP_LOAD_INTERVAL_TIME = "";


    /**
     * Double-checked locking: the second null check inside the lock stops two threads from each
     * creating an instance.
     */
    public static StarkAdCloudProp getInstance() {
        if (mInstance == null) {
            synchronized (StarkAdCloudProp.class) {
                if (mInstance == null) {
                    mInstance = new StarkAdCloudProp();
                }
            }
        }
        return mInstance;
    }

    /**
     * Any stored value other than 1, such as 0 or 2, turns the setting off.
     */
    public boolean isGameAdEnable() {
        int enable = CloudConfig.getInt(TRADE_GAME_AD_MASTER_ENABLE, 1);
        return enable == 1;
    }

    /**
     * Returns the raw int, or 2 when CloudConfig falls back to the default.
     */
    public int getSelectSDKStratergy() {
        return CloudConfig.getInt(TRADE_GAME_AD_SELECT_SDK_STRATEGY, 2);
    }

    public boolean isRewardAdEnable() {
        int enable = CloudConfig.getInt(TRADE_GAME_AD_REWARD_ENABLE, 1);
        return enable == 1;
    }

    /**
     * AdParamUnit reads this flag for the HIGH rewarded tier only.
     */
    public boolean isRewardHighAdEnable() {
        int enable = CloudConfig.getInt(TRADE_GAME_AD_REWARD_HIGH_ENABLE, 1);
        return enable == 1;
    }

    public boolean isInterstitialAdEnable() {
        int enable = CloudConfig.getInt(TRADE_GAME_AD_INTERSTITIAL_ENABLE, 1);
        return enable == 1;
    }

    /**
     * AdParamUnit reads this flag for the HIGH interstitial tier only.
     */
    public boolean isInterstitialHighAdEnable() {
        int enable = CloudConfig.getInt(TRADE_GAME_AD_INTERSTITIAL_HIGH_ENABLE, 1);
        return enable == 1;
    }

    public boolean isNativeAdEnable() {
        int enable = CloudConfig.getInt(TRADE_GAME_AD_NATIVE_ENABLE, 1);
        return enable == 1;
    }

    public boolean isBannerAdEnable() {
        int enable = CloudConfig.getInt(TRADE_GAME_AD_BANNER_ENABLE, 1);
        return enable == 1;
    }

    public boolean isAdLoggerEnable() {
        int enable = CloudConfig.getInt(TRADE_GAME_AD_LOGGER_ENABLE, 1);
        return enable == 1;
    }

    /**
     * Seconds, read as an int and widened to long; the default is 0.
     */
    public long getFacebookLoadIntervalTIime() {
        return CloudConfig.getInt(TRADE_GAME_AD_FACEBOOK_LOAD_INTERVAL_SEC, 0);
    }

    /**
     * The default is 5 * 60, that is 300 seconds.
     */
    public long getFacebookLoadTooFrequentlyProtectionTime() {
        return CloudConfig.getInt(TRADE_GAME_AD_FACEBOOK_LOAD_TOO_FREQUENTLY_PROTECTION_SEC, 5 * 60);
    }

    public long getAdmobLoadIntervalTIime() {
        return CloudConfig.getInt(TRADE_GAME_AD_ADMOB_LOAD_INTERVAL_SEC, 0);
    }

    /**
     * The four retry flags below default to 1, so retry is on unless cloud config sets another
     * value.
     */
    public boolean isRewardHighAdRetryEnable() {

        int enable = CloudConfig.getInt(TRADE_GAME_AD_REWARD_RETRY_HIGH_ENABLE, 1);
        return enable == 1;
    }

    /**
     * A comma-separated minute list that LoadRetryStrategy splits. The empty default leaves that
     * class's previous list in place.
     */
    public String getRewardHighAdReTryLoadTime() {
        return CloudConfig.getString(TRADE_GAME_AD_REWARD_RETRY_HIGH_LOAD_INTERVAL_MIN, "");
    }

    public boolean isRewardLowAdRetryEnable() {

        int enable = CloudConfig.getInt(TRADE_GAME_AD_REWARD_RETRY_LOW_ENABLE, 1);
        return enable == 1;
    }

    public String getRewardLowAdReTryLoadTime() {
        return CloudConfig.getString(TRADE_GAME_AD_REWARD_RETRY_LOW_LOAD_INTERVAL_MIN, "");
    }

    public boolean isInterstitialHighAdRetryEnable() {

        int enable = CloudConfig.getInt(TRADE_GAME_AD_INTERSTITIAL_RETRY_HIGH_ENABLE, 1);
        return enable == 1;
    }

    public String getInterstitialHighAdReTryLoadTime() {
        return CloudConfig.getString(TRADE_GAME_AD_INTERSTITIAL_RETRY_HIGH_LOAD_INTERVAL_MIN, "");
    }

    public boolean isInterstitialLowAdRetryEnable() {

        int enable = CloudConfig.getInt(TRADE_GAME_AD_INTERSTITIAL_RETRY_LOW_ENABLE, 1);
        return enable == 1;
    }

    public String getInterstitialLowAdReTryLoadTime() {
        return CloudConfig.getString(TRADE_GAME_AD_INTERSTITIAL_RETRY_LOW_LOAD_INTERVAL_MIN, "");
    }

    /**
     * Cache pool defaults: 2 for interstitial high, native and banner, and 1 for interstitial low
     * and both rewarded tiers.
     */
    public int getInterstitialHighCachePoolCount() {
        return CloudConfig.getInt(TRADE_GAME_AD_INTERSTITIAL_HIGH_CACHE_POOL_COUNT, 2);
    }

    public int getInterstitialLowCachePoolCount() {
        return CloudConfig.getInt(TRADE_GAME_AD_INTERSTITIAL_LOW_CACHE_POOL_COUNT, 1);
    }

    public int getRewardHighCachePoolCount() {
        return CloudConfig.getInt(TRADE_GAME_AD_REWARD_HIGH_CACHE_POOL_COUNT, 1);
    }

    public int getRewardLowCachePoolCount() {
        return CloudConfig.getInt(TRADE_GAME_AD_REWARD_LOW_CACHE_POOL_COUNT, 1);
    }

    public int getNativeCachePoolCount() {
        return CloudConfig.getInt(TRADE_GAME_AD_NATIVE_CACHE_POOL_COUNT, 2);
    }

    public int getBannerCachePoolCount() {
        return CloudConfig.getInt(TRADE_GAME_AD_BANNER_CACHE_POOL_COUNT, 2);
    }

    /**
     * The cloud value comes first. The metadata lookup runs on every call, because Java evaluates
     * the default argument even when a cloud value exists.
     */
    public String getRewardHighAdPositionId() {
        return CloudConfig.getString(TRADE_GAME_AD_REWARD_HIGH_ADPOSITIONID, AppkeyUtils.getMetaData(StarkContext.sContext, STARK_REWARD_HIGH_AD_POSITION_ID));
    }

    public String getRewardLowAdPositionId() {
        return CloudConfig.getString(TRADE_GAME_AD_REWARD_LOW_ADPOSITIONID, AppkeyUtils.getMetaData(StarkContext.sContext, STARK_REWARD_LOW_AD_POSITION_ID));
    }

    public String getInterstitialHighAdPositionId() {
        return CloudConfig.getString(TRADE_GAME_AD_INTERSTITIAL_HIGH_ADPOSITIONID, AppkeyUtils.getMetaData(StarkContext.sContext, STARK_INTERSTITIAL_HIGH_AD_POSITION_ID));
    }

    public String getInterstitialLowAdPositionId() {
        return CloudConfig.getString(TRADE_GAME_AD_INTERSTITIAL_LOW_ADPOSITIONID, AppkeyUtils.getMetaData(StarkContext.sContext, STARK_INTERSTITIAL_LOW_AD_POSITION_ID));
    }

    /**
     * No cloud key is consulted, so the splash id can change only through metadata.
     */
    public String getSplashInterstitialAdPositionId() {
        return AppkeyUtils.getMetaData(StarkContext.sContext, STARK_SPLASH_INTERSTITIAL_AD_POSITION_ID);

    }

    public String getNativeAdPositionId() {
        return CloudConfig.getString(TRADE_GAME_AD_NATIVE_ADPOSITIONID, AppkeyUtils.getMetaData(StarkContext.sContext, STARK_NATIVE_AD_POSITION_ID));
    }

    public String getBannerAdPositionId() {
        return CloudConfig.getString(TRADE_GAME_AD_BANNER_ADPOSITIONID, AppkeyUtils.getMetaData(StarkContext.sContext, STARK_BANNER_AD_POSITION_ID));
    }

    /**
     * Strategy strings default to empty, and AdParamUnit passes them on unchanged.
     */
    public String getRewardHighAdStratrgy() {
        return CloudConfig.getString(TRADE_GAME_AD_REWARD_HIGH_STRATEGY, "");
    }

    public String getRewardLowAdStratrgy() {
        return CloudConfig.getString(TRADE_GAME_AD_REWARD_LOW_STRATEGY, "");
    }

    public String getInterstitialHighAdStratrgy() {
        return CloudConfig.getString(TRADE_GAME_AD_INTERSTITIAL_HIGH_STRATEGY, "");
    }

    public String getInterstitialLowAdStratrgy() {
        return CloudConfig.getString(TRADE_GAME_AD_INTERSTITIAL_LOW_STRATEGY, "");
    }

    public String getNativeAdStratrgy() {
        return CloudConfig.getString(TRADE_GAME_AD_NATIVE_STRATEGY, "");
    }

    public String getBannerAdStratrgy() {
        return CloudConfig.getString(TRADE_GAME_AD_BANNER_STRATEGY, "");
    }

    /**
     * Metadata only; both unit-id getters have no cloud override.
     */
    public String getMopubInterstitialAdUnitID() {
        return AppkeyUtils.getMetaData(StarkContext.sContext, MOPUB_INTERSTITIAL_UNIT_ID);
    }

    public String getMopubRewardAdUnitID() {
        return AppkeyUtils.getMetaData(StarkContext.sContext, MOPUB_REWARD_UNIT_ID);
    }

    /**
     * Any ad type other than the four shown returns false, which makes startRetryLoad return
     * before scheduling anything.
     */
    public boolean isRetryAdEnable(int adType) {
        boolean enable = false;
        switch (adType) {
            case StarkGameConfig.TYPE_REWARD_AD_HIGH: { // reward high
                enable = isRewardHighAdRetryEnable();
                break;
            }
            case StarkGameConfig.TYPE_REWARD_AD_LOW: { // reward low
                enable = isRewardLowAdRetryEnable();
                break;
            }
            case StarkGameConfig.TYPE_INTERSTITIAL_AD_HIGH: { // interstitial high
                enable = isInterstitialHighAdRetryEnable();
                break;
            }
            case StarkGameConfig.TYPE_INTERSTITIAL_AD_LOW: { // interstitial low
                enable = isInterstitialLowAdRetryEnable();
                break;
            }
            default:
                break;
        }
        return enable;
    }

    /**
     * Types not listed return the empty string, so LoadRetryStrategy keeps its earlier interval
     * list.
     */
    public String getRetryOnceInterval(int adType) {

        String onceTime = "";
        switch (adType) {
            case StarkGameConfig.TYPE_REWARD_AD_HIGH: { // reward high
                onceTime = getRewardHighAdReTryLoadTime();
                break;
            }
            case StarkGameConfig.TYPE_REWARD_AD_LOW: { // reward low
                onceTime = getRewardLowAdReTryLoadTime();
                break;
            }
            case StarkGameConfig.TYPE_INTERSTITIAL_AD_HIGH: { // interstitial high
                onceTime = getInterstitialHighAdReTryLoadTime();
                break;
            }
            case StarkGameConfig.TYPE_INTERSTITIAL_AD_LOW: { // interstitial low
                onceTime = getInterstitialLowAdReTryLoadTime();
                break;
            }
            default:
                break;
        }

        return onceTime;
    }

    /**
     * Read as an int with a default of 20 and widened to long.
     */
    public long getLoopLoadAdIntervalTime() {
        return CloudConfig.getInt(TRADE_GAME_AD_LOOP_LOAD_INTERVAL_TIME, 20);
    }

    /**
     * The default is 3 when the key is unset.
     */
    public int getSplashNewProCount() {
        return CloudConfig.getInt(TRADE_GAME_SPLASH_AD_NEW_PRO_COUNT, 3);
    }

    /**
     * Converts seconds to milliseconds: the default of 6 becomes 6000. Multiplying by 1000L does
     * the arithmetic in long.
     */
    public long getSplashShowDelaySec() {
        return CloudConfig.getInt(TRADE_GAME_SPLASH_AD_DELAY_SHOW_SEC, 6) * 1000L;
    }


}
