/*
 * On a package added or replaced broadcast, looks up the package among the clicks that
 * AnalyticsReporter.saveLogInfo stored. The stored session entry is read and then removed together
 * with the package's set membership, so a click is attributed to at most one broadcast. The event
 * is reported even when no click matches.
 */
package com.tools.athene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import core.device.DeviceStatus;

import org.homeplanet.prefs.SpUtils;

import java.util.Set;

public class MonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {
                String app = extractPackageName(intent);
                if (!TextUtils.isEmpty(app) && context != null) {
                    Set<String> apps = SpUtils.getStringSet(context, "sp_athena", "app_name");
                    // The default "null" is reported when no click is stored. When a click
                    // matches, the whole stored value, session id and click time, is passed on as
                    // the session id.
                    String sessionId = "null";
                    if (apps != null && apps.contains(app)) {
                        sessionId = SpUtils.getString(context, "sp_athena", app, "null");
                        apps.remove(app);
                        SpUtils.putStringSet(context, "sp_athena", "app_name", apps);
                        SpUtils.remove(context, "sp_athena", app);
                    }

                    // The network availability check is passed in the parameter named isWifi.
                    AnalyticsReporter.reportInstall(app, System.currentTimeMillis(), DeviceStatus.isNetworkAvailable(context), DeviceStatus.isInBackground(context), sessionId);
                }
            } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REPLACED)) {
                String app = extractPackageName(intent);
                if (!TextUtils.isEmpty(app) && context != null) {
                    String sessionId = "null";
                    Set<String> apps = SpUtils.getStringSet(context, "sp_athena", "app_name");
                    if (apps != null && apps.contains(app)) {
                        sessionId = SpUtils.getString(context, "sp_athena", app, "null");
                        apps.remove(app);
                        SpUtils.putStringSet(context, "sp_athena", "app_name", apps);
                        SpUtils.remove(context, "sp_athena", app);
                    }

                    AnalyticsReporter.reportReplaced(app, System.currentTimeMillis(), DeviceStatus.isNetworkAvailable(context), DeviceStatus.isInBackground(context), sessionId);
                }
            }
        } catch (Exception e) {
            // Any exception is reported as an install event with the package name "Exception" and
            // an empty session id.
            AnalyticsReporter.reportInstall("Exception", System.currentTimeMillis(), context != null ? DeviceStatus.isNetworkAvailable(context) : false,
                    context != null ? DeviceStatus.isInBackground(context) : false, "");
        }
    }


    /**
     * A broadcast's data URI such as "package:com.example" yields "com.example". Null is returned
     * when there is no data or the part is empty.
     */
    private String extractPackageName(Intent intent) {
        if (null != intent.getData()) {
            String packageName = intent.getData().getSchemeSpecificPart();
            if (!TextUtils.isEmpty(packageName)) {
                return packageName;
            }
        }
        return null;
    }

}
