/*
 * Maps a StrategyType to the settings for interstitial and rewarded ads. Enable flags, position
 * ids and default strategies come from the StarkAdCloudProp singleton, and unit ids come from
 * StarkGameConfig fields. Every method is static and switches on the type. A type a method does
 * not handle falls to the default branch, which gives true for the enable flags and the empty
 * string for ids and strategies. Only the interstitial unit-id and position-id methods handle
 * SPLASH.
 */
package org.galvalor.stark.game.ads.common;

import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.common.StarkGameConfig;

public class AdParamUnit {
    /**
     * Only HIGH reads a cloud flag, so LOW and SPLASH always return true. A null type throws
     * NullPointerException when the switch runs, and the same holds for every method here.
     */
    public static boolean getInterAdEnable(StrategyType type) {
        boolean enable = true;
        switch (type) {
            case HIGH:
                enable = StarkAdCloudProp.getInstance().isInterstitialHighAdEnable();
                break;
            default:
                break;
        }
        return enable;
    }

    /**
     * Mirrors getInterAdEnable: HIGH reads its cloud flag and every other tier stays enabled.
     */
    public static boolean getRewardAdEnable(StrategyType type) {
        boolean enable = true;
        switch (type) {
            case HIGH:
                enable = StarkAdCloudProp.getInstance().isRewardHighAdEnable();
                break;
            default:
                break;
        }
        return enable;
    }

    /**
     * Unit ids come from StarkGameConfig fields rather than from cloud config, unlike the position
     * ids below.
     */
    public static String getInterUnitId(StrategyType type) {
        String interUnitId = "";
        switch (type) {
            case LOW:
                interUnitId = StarkGameConfig.TRADE_UNIT_ID_COMMON_INTER_AD;
                break;
            case HIGH:
                interUnitId = StarkGameConfig.TRADE_UNIT_ID_COMMON_INTER_AD_HIGH;
                break;
			case SPLASH:
                interUnitId = StarkGameConfig.TRADE_UNIT_ID_SPLASH_INTER_AD;
                break;
            default:
                break;
        }
        return interUnitId;
    }

    /**
     * There is no rewarded splash unit, so SPLASH reaches the default branch and gets the empty
     * string.
     */
    public static String getRewardUnitId(StrategyType type) {
        String rewardUnitId = "";
        switch (type) {
            case LOW:
                rewardUnitId = StarkGameConfig.TRADE_UNIT_ID_COMMON_REWARD_AD;
                break;
            case HIGH:
                rewardUnitId = StarkGameConfig.TRADE_UNIT_ID_COMMON_REWARD_AD_HIGH;
                break;
            default:
                break;
        }
        return rewardUnitId;
    }

    /**
     * The LOW and HIGH ids come from cloud config, with a metadata value as the fallback. SPLASH
     * reads only metadata, through StarkAdCloudProp.
     */
    public static String getInterAdPositionId(StrategyType type) {
        String adUnitId = "";
        switch (type) {
            case LOW:
                adUnitId = StarkAdCloudProp.getInstance().getInterstitialLowAdPositionId();
                break;
            case HIGH:
                adUnitId = StarkAdCloudProp.getInstance().getInterstitialHighAdPositionId();
                break;
			case SPLASH:
                adUnitId = StarkAdCloudProp.getInstance().getSplashInterstitialAdPositionId();
                break;
            default:
                break;
        }
        return adUnitId;
    }

    /**
     * SPLASH is not handled and yields the empty string.
     */
    public static String getRewardAdPositionId(StrategyType type) {
        String adUnitId = "";
        switch (type) {
            case LOW:
                adUnitId = StarkAdCloudProp.getInstance().getRewardLowAdPositionId();
                break;
            case HIGH:
                adUnitId = StarkAdCloudProp.getInstance().getRewardHighAdPositionId();
                break;
            default:
                break;
        }
        return adUnitId;
    }

    /**
     * Returns the cloud strategy string for LOW or HIGH. SPLASH gets the empty string, the same
     * value an unset cloud key produces.
     */
    public static String getInterAdDefaultStrategy(StrategyType type) {
        String strategy = "";
        switch (type) {
            case LOW:
                strategy = StarkAdCloudProp.getInstance().getInterstitialLowAdStratrgy();
                break;
            case HIGH:
                strategy = StarkAdCloudProp.getInstance().getInterstitialHighAdStratrgy();
                break;
            default:
                break;
        }
        return strategy;
    }

    /**
     * Same mapping as the interstitial version, but it reads the rewarded strategy keys.
     */
    public static String getRewardAdDefaultStrategy(StrategyType type) {
        String strategy = "";
        switch (type) {
            case LOW:
                strategy = StarkAdCloudProp.getInstance().getRewardLowAdStratrgy();
                break;
            case HIGH:
                strategy = StarkAdCloudProp.getInstance().getRewardHighAdStratrgy();
                break;
            default:
                break;
        }
        return strategy;
    }
}
