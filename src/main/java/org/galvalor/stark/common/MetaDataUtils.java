/*
 * Performs the same manifest meta-data lookups as AppUtils with identical logic, re-fetching
 * ApplicationInfo with GET_META_DATA on each call.
 */
package org.galvalor.stark.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtils {

    public static String getMetaDataString(Context context, String name) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

        // A missing key yields the string "null" rather than null, because String.valueOf formats
        // the null reference.
        return String.valueOf(applicationInfo.metaData.getString(name));
    }

    public static Integer getMetaDataInt(Context context, String name) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // An absent or non-int key gives 0, so 0 cannot be told apart from a real zero entry.
        return applicationInfo.metaData.getInt(name);
    }
}
