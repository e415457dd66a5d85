package org.galvalor.stark.game.ads.common;

import org.galvalor.stark.game.ads.config.StarkAdCloudProp;

public class AdParamUnit {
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

    public static String getInterUnitId(StrategyType type) {
        String interUnitId = "";
        switch (type) {
            case LOW:
                interUnitId = "M-GameV2-Common-Interstitial-0004";
                break;
            case HIGH:
                interUnitId = "M-GameV2-Common-Interstitial-High-0003";
                break;
			case SPLASH:
                interUnitId = "M-GameV2-Common-Splash-Interstitial-0007";
                break;
            default:
                break;
        }
        return interUnitId;
    }

    public static String getRewardUnitId(StrategyType type) {
        String rewardUnitId = "";
        switch (type) {
            case LOW:
                rewardUnitId = "M-GameV2-Common-Reward-0002";
                break;
            case HIGH:
                rewardUnitId = "M-GameV2-Common-Reward-High-0001";
                break;
            default:
                break;
        }
        return rewardUnitId;
    }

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
