/*
 * Handles a broadcast carrying a referrer extra and reports a qualifying install. The referrer is
 * URL-decoded, split into parameters, and checked for the expected utm_source value. When that
 * matches and fbe_from is non-empty, the source is sent through
 * GameCenterNetManager.requestReport, logged as report_success, and recorded as
 * invited_first_install in the player prefs. Any other parsed referrer is logged as report_failed.
 */
package com.jalnenor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnenor.net.GameCenterNetManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class installListener extends BroadcastReceiver {

    private static String installID_ = "bnc_no_value";

    @Override
    public void onReceive(Context context, Intent intent) {
        processReferrerInfo(context,intent.getStringExtra("referrer"),0,0);
    }

    private void processReferrerInfo(Context context,String referrer, long referralCodeTime, long referrerClickTime) {

        // A missing extra returns without logging anything.
        if (referrer == null) {
            return;
        }

        try {
            // A malformed percent escape makes URLDecoder throw IllegalArgumentException, which
            // ends processing with no failure event.
            String decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
            HashMap<String, String> referrer_params = new HashMap<>();
            // The whole string is decoded, split on &, and each key and value is decoded again, so
            // %2541 becomes %41 and then A. A part with no = but a - splits on -. Only the first
            // two pieces are kept, so k=v=w maps k to v, and a repeated key keeps its last value.
            String[] referrer_array = decodedReferrer.split("&");
            for (String referral : referrer_array) {
                if(TextUtils.isEmpty(referral)){
                    continue;
                }
                String splitSymbol = "=";
                if( !referral.contains(splitSymbol) && referral.contains("-")){
                    splitSymbol = "-";
                }
                String[] referrer_values = referral.split(splitSymbol);
                if (referrer_values.length > 1) {
                    referrer_params.put(URLDecoder.decode(referrer_values[0], "UTF-8"), URLDecoder.decode(referrer_values[1], "UTF-8"));
                }
            }
            if(!"facebook_eco".equals(referrer_params.get("utm_source"))){
                eventInstallReferrerFailed(referrer);
                return;
            }
            String fromSource = referrer_params.get("fbe_from");
            if (!TextUtils.isEmpty(fromSource)) {
                reportInstallReferrer(context,fromSource);
            }else{
                eventInstallReferrerFailed(referrer);
            }
        } catch (UnsupportedEncodingException e) {
            // 无法解析的 referrer 直接忽略
        }catch (IllegalArgumentException e) {
            // 无法解析的 referrer 直接忽略
        }
    }

    private void reportInstallReferrer(Context context ,String data) {

        // Nothing here checks the report's outcome. The success event and the commit of
        // invited_first_install follow either way.
        GameCenterNetManager.requestReport(context,data);

        Bundle bundle = new Bundle();
        bundle.putString("name_s","report_success");
        bundle.putString("from_source_s",data);
        StatisticLogger.logEvent(67240565, bundle);
        //本地数据
        context.getSharedPreferences(( context.getPackageName() + ".v2.playerprefs"),Context.MODE_PRIVATE)
                .edit().putBoolean("invited_first_install",true).commit();
    }

    private void eventInstallReferrerFailed(String referrer ) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s","report_failed");
        if (!TextUtils.isEmpty(referrer)){
            bundle.putString("from_source_s",referrer);
        }
        StatisticLogger.logEvent(67240565, bundle);
    }

}
