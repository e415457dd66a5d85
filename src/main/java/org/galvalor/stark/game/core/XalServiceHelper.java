/*
 * Connects the game ad module to CloudManager. On init it registers a status collector that
 * reports the current ad switches, subscribes to this module's cloud attributes, and listens for
 * their updates. When an update for this module carries the watched key, its value is parsed as an
 * int and passed to the registered RmoteUpdateListener, if there is one. The constructor ignores
 * its context.
 */
package org.galvalor.stark.game.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import core.cloud.CloudManager;
import analytics.status.StatusCollectors;

import java.util.Map;

import org.galvalor.stark.game.ads.config.StarkAdCloudProp;

public class XalServiceHelper {
    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.XalServiceHelper";
    private static final String GAME_STARK_MODULE_NAME = "g_trade_game_ad_sdk";
    /**
     * Holds one listener; setting a new one replaces the old, and null turns notifications off.
     */
    private RmoteUpdateListener mRemoteUpdateListener;

    public XalServiceHelper(Context context) {
    }

    public void init() {
        AlexLibrarySupply.registerAlex();
        CloudManager.registerModules(new String[]{GAME_STARK_MODULE_NAME});
        CloudManager.registerCloudAttributeListener(new CloudManager.CloudAttributeListener() {
            @Override
            public void onCloudAttributeUpdated(String moduleCode, Map<String, String> map) {
                // Updates for other modules, or with an empty module code, are ignored.
                if (TextUtils.isEmpty(moduleCode) || !(moduleCode.equals(GAME_STARK_MODULE_NAME))) {
                    return;
                }
                for (Map.Entry<String, String> pair : map.entrySet()) {
                    if (pair.getKey().equals("SanKS12")) {
                        // Integer.parseInt throws NumberFormatException on a null or non-numeric
                        // value. It is not caught here, so it leaves the cloud callback and any
                        // remaining entries are skipped.
                        int result = Integer.parseInt(pair.getValue());
                        onMediationTypeUpdated(result);
                    }
                }
            }
        }, new String[0]);
    }

    public void setRemoteUpdateListener(RmoteUpdateListener listener) {
        mRemoteUpdateListener = listener;
    }

    private void onMediationTypeUpdated(int newType) {
        if (mRemoteUpdateListener != null) {
            mRemoteUpdateListener.onRmoteTypeUpdate(newType);
        }
    }

    public interface RmoteUpdateListener {
        void onRmoteTypeUpdate(int newType);
    }

    static class AlexLibrarySupply {
        public static void registerAlex() {
            // Once registered, CloudManager can call AlexStatusLogger.onCollectStatus to fill its
            // status bundles.
            CloudManager.registerStatusCollector(new AlexStatusLogger());
        }
    }

    static class AlexStatusLogger implements StatusCollectors.StatusCollector {

        @Override
        public void onCollectStatus(Bundle bundle, Context context) {
            // Values are read fresh from StarkAdCloudProp on each collection and stored as
            // strings: the strategy int as digits and each switch as "true" or "false".
            bundle.putString("game_select_sdk_strategy_s", String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()));
            bundle.putString("game_ad_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isGameAdEnable()));
            bundle.putString("game_ad_reward_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isRewardAdEnable()));
            bundle.putString("game_ad_reward_high_cache_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isRewardHighAdEnable()));
            bundle.putString("game_ad_reward_high_retry_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isRewardHighAdRetryEnable()));
            bundle.putString("game_ad_reward_low_retry_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isRewardLowAdRetryEnable()));
            bundle.putString("game_ad_interstitial_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isInterstitialAdEnable()));
            bundle.putString("game_ad_interstitial_high_cache_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isInterstitialHighAdEnable()));
            bundle.putString("game_ad_interstitial_high_retry_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isInterstitialHighAdRetryEnable()));
            bundle.putString("game_ad_interstitial_low_retry_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isInterstitialLowAdRetryEnable()));
            bundle.putString("game_ad_native_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isNativeAdEnable()));
            bundle.putString("game_ad_banner_enable_s", String.valueOf(StarkAdCloudProp.getInstance().isBannerAdEnable()));
        }
    }
}
