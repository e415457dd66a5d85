/*
 * Broadcast receiver that reloads the interstitial and reward video ads that are not ready,
 * whenever the network state reports a connection, starting from its second broadcast.
 */
package org.galvalor.stark.game.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.galvalor.stark.game.openapi.InterstitialAd;
import org.galvalor.stark.game.openapi.RewardVideoAd;

public class NetworkChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "Stark.Game.NetworkChangedReceiver";
    private static final boolean DEBUG = false;
    /**
     * Static, so all receiver instances share it; the first broadcast only clears it and triggers
     * no reload.
     */
    public static boolean isFirst = true;
    @Override
    public void onReceive(final Context context, Intent intent) {
        int status = NetUtil.getNetWorkState(context);
        //当网络状态发生改变时，重新加载广告
        if (status != -1 && !isFirst) {
            if(!InterstitialAd.isAdReady()){
                InterstitialAd.loadAd();
            }

            if(!RewardVideoAd.isAdReady()){
                RewardVideoAd.loadAd();
            }
        }
        isFirst = false;
    }

}
