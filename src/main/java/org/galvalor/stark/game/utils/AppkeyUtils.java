/*
 * Reads a single value from the application's manifest meta-data.
 */
package org.galvalor.stark.game.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppkeyUtils {

    /**
     * The application's manifest meta-data value under key, as text; "" when there is none.
     */
    public static String getMetaData(Context ctx, String key) {
        if (ctx == null) {
            return "";
        }
        try {
            ApplicationInfo info = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || !info.metaData.containsKey(key)) {
                return "";
            }
            // A meta-data value can be a number or a boolean, so String.valueOf is used; an
            // integer 42, for example, comes back as "42".
            Object value = info.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }
}
