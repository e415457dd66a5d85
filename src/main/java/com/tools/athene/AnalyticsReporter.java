/*
 * Stores ad clicks in the "sp_athena" preferences and sends analytics events about resolving and
 * opening campaign URLs. saveLogInfo records a clicked package name in the "app_name" set, plus a
 * session entry under that package name, which MonitorReceiver later consumes when the package is
 * installed or replaced. Each report method fills a Bundle with string fields under a fixed set of
 * generic keys and passes it to EventTracker.logEvent. The meaning of a key depends on the event
 * named in "name_s". Every report method returns without logging unless isReportingEnabled passes.
 */
package com.tools.athene;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import core.api.ApiResult;

import org.homeplanet.prefs.SpUtils;
import org.statistics.proxy.EventTracker;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 定义需要统计监测的数据类型，上报数据格式
 */

public class AnalyticsReporter {


    /**
     * Holds one click's data. saveLogInfo fills packageName, clickTime and sessionId, and stores
     * those values as preference entries rather than storing this object; clickUrl is not set
     * there.
     */
    public static class LogInfo implements Serializable {
        public String packageName;
        public long clickTime;
        public String sessionId;
        public String clickUrl;

        @Override
        public String toString() {
            return "LogInfo{" +
                    ", clickTime=" + clickTime +
                    ", sessionId='" + sessionId + '\'' +
                    ", clickUrl='" + clickUrl + '\'' +
                    '}';
        }
    }

    /**
     * Nothing is stored when the campaign is null or has no package name. A later click on the
     * same package overwrites its session entry, so only the most recent click is kept.
     */
    public static void saveLogInfo(Context context, AdCampaign adCampaign) {
        if (adCampaign == null || TextUtils.isEmpty(adCampaign.getPackageName()))
            return;
        LogInfo logInfo = new LogInfo();
        logInfo.packageName = adCampaign.getPackageName();
        logInfo.clickTime = System.currentTimeMillis();
        logInfo.sessionId = adCampaign.sessionId;
        Set<String> apps = SpUtils.getStringSet(context, "sp_athena", "app_name");
        // If no set has been saved yet, a new one is started so that the first click can still be
        // recorded.
        if (apps == null) {
            apps = new HashSet<>();
        }
        apps.add(logInfo.packageName);
        SpUtils.putStringSet(context, "sp_athena", "app_name", apps);
        // The value is the session id, ";; " and the click time. For example, session "s1" clicked
        // at 1000 ms is stored as "s1;; 1000" under the package name key.
        SpUtils.putString(context, "sp_athena", logInfo.packageName, logInfo.sessionId + ";; " + logInfo.clickTime);
    }

    /**
     * 是否开启几个上行日志监测配置, 默认都开启
     */
    private static boolean isReportingEnabled() {
        // Until an AdJumpHandler has stored the application context, every event is dropped. After
        // that, the ClickConfig switch decides.
        Context appContext = AdJumpHandler.getAppContext();
        if (null == appContext) {
            return false;
        }
        boolean allow = ClickConfig.getInstance(AdJumpHandler.getAppContext()).isClickEnabled();
        if (allow) {
            return true;
        }
        return false;
    }

    /**
     * 安装去重埋点
     */
    public static void reportInstall(String packageName, long clickTime, boolean isWifi, boolean hasBackGround, String sessionId) {
        // from_position_s carries the click time as decimal text, category_s carries the isWifi
        // flag and container_s the background flag. trigger_s carries the session id, and a null
        // id becomes the text "null".
        if (!isReportingEnabled()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "install");
        bundle.putString("package_s", packageName);
        bundle.putString("from_position_s", "" + clickTime);
        bundle.putString("category_s", "" + isWifi);
        bundle.putString("container_s", "" + hasBackGround);
        bundle.putString("trigger_s", "" + sessionId);
        EventTracker.logEvent(bundle);
    }

    /**
     * The field layout matches reportInstall; only the event name "replaced" differs.
     */
    public static void reportReplaced(String packageName, long clickTime, boolean isWifi, boolean hasBackGround, String sessionId) {
        if (!isReportingEnabled()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "replaced");
        bundle.putString("package_s", packageName);
        bundle.putString("from_position_s", "" + clickTime);
        bundle.putString("category_s", "" + isWifi);
        bundle.putString("container_s", "" + hasBackGround);
        bundle.putString("trigger_s", "" + sessionId);
        EventTracker.logEvent(bundle);
    }

    /**
     * from_source_s holds the session id and from_position_s the campaign URL. url_s holds the URL
     * the resolver redirected to, and type_s holds the network type as a number.
     */
    public static void reportAnalyzeSuccess(String sessionId, String packageName, String mediaSource, String destUrl, byte networkType, boolean networkAvailable) {
        if (!isReportingEnabled()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "analyze_s");
        bundle.putString("package_s", packageName);
        bundle.putString("from_source_s", sessionId);
        bundle.putString("from_position_s", mediaSource);
        bundle.putString("url_s", destUrl);
        bundle.putString("category_s", "" + networkAvailable);
        bundle.putString("type_s", "" + networkType);
        EventTracker.logEvent(bundle);
    }

    /**
     * The layout matches analyze_s, plus the exception message in trigger_s and the resolver's
     * error code in result_code_s.
     */
    public static void reportAnalyzeFailure(String sessionId, String packageName, String mediaSource, String destUrl,
                                            String exMsg, int resultCode, byte networkType, boolean networkAvailable) {
        if (!isReportingEnabled()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "analyze_f");
        bundle.putString("package_s", packageName);
        bundle.putString("from_source_s", sessionId);
        bundle.putString("from_position_s", mediaSource);
        bundle.putString("url_s", destUrl);
        bundle.putString("category_s", "" + networkAvailable);
        bundle.putString("type_s", "" + networkType);
        bundle.putString("trigger_s", exMsg);
        bundle.putString("result_code_s", "" + resultCode);
        EventTracker.logEvent(bundle);
    }

    /**
     * to_destination_s tells whether the URL is a market URL, and trigger_s holds the extracted
     * referrer. action_s holds the campaign's jump type, and to_position_s holds the background
     * state.
     */
    public static void reportJumpInfo(String sessionId, String packageName, String mediaSource, String destUrl,
                                      boolean isTransitionUrl, String referrer, byte networkType,
                                      boolean networkAvailable, int action, boolean inBackground) {
        if (!isReportingEnabled()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "jump_info");
        bundle.putString("package_s", packageName);
        bundle.putString("from_source_s", sessionId);
        bundle.putString("from_position_s", mediaSource);
        bundle.putString("url_s", destUrl);
        bundle.putString("to_destination_s", "" + isTransitionUrl);
        bundle.putString("trigger_s", referrer);
        bundle.putString("type_s", "" + networkType);
        bundle.putString("category_s", "" + networkAvailable);
        bundle.putString("action_s", "" + action);
        bundle.putString("to_position_s", "" + inBackground);
        EventTracker.logEvent(bundle);
    }

    /**
     * result_code_s holds whether the jump opened, as "true" or "false". container_s names the
     * route AdJumpHandler took, such as "schema", "webview", "make", "browser" or "fail".
     */
    public static void reportJumpGp(String sessionId, String packageName, String mediaSource, String destUrl,
                                    String referrer, byte networkType, boolean networkAvailable, boolean resultCode, String applyOfId, boolean inBackground) {
        if (!isReportingEnabled()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "jump_gp");
        bundle.putString("package_s", packageName);
        bundle.putString("from_source_s", sessionId);
        bundle.putString("from_position_s", mediaSource);
        bundle.putString("url_s", destUrl);
        bundle.putString("result_code_s", "" + resultCode);
        bundle.putString("trigger_s", referrer);
        bundle.putString("type_s", "" + networkType);
        bundle.putString("category_s", "" + networkAvailable);
        bundle.putString("container_s", applyOfId);
        bundle.putString("to_position_s", "" + inBackground);
        EventTracker.logEvent(bundle);
    }

    public static void reportJumpInfoWeb(String sessionId, String packageName, String mediaSource, String destUrl,
                                         boolean isTransitionUrl, byte networkType, boolean networkAvailable, ApiResult result) {
        if (!isReportingEnabled()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "jump_info_web");
        bundle.putString("package_s", packageName);
        bundle.putString("from_source_s", sessionId);
        bundle.putString("from_position_s", mediaSource);
        bundle.putString("url_s", destUrl);
        bundle.putString("to_destination_s", "" + isTransitionUrl);
        bundle.putString("type_s", "" + networkType);
        bundle.putString("category_s", "" + networkAvailable);
        // The API result code and URL are joined by "&&", so code 1 with URL u becomes "1&&u". The
        // field is empty when no result came back.
        bundle.putString("result_code_s", result != null ? result.code + "&&" + result.url : "");
        EventTracker.logEvent(bundle);
    }

    public static void reportJumpEx(String sessionId, String packageName, String mediaSource, String destUrl,
                                    String exMsg, byte networkType, boolean networkAvailable) {
        if (!isReportingEnabled()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "jump_ex");
        bundle.putString("package_s", packageName);
        bundle.putString("from_source_s", sessionId);
        bundle.putString("from_position_s", mediaSource);
        bundle.putString("url_s", destUrl);
        // For this event, result_code_s carries the exception message rather than a code.
        bundle.putString("result_code_s", exMsg);
        bundle.putString("type_s", "" + networkType);
        bundle.putString("category_s", "" + networkAvailable);
        EventTracker.logEvent(bundle);
    }

}
