/*
 * Stand-in for the maker's download records (not served by any registry): one record a package,
 * kept in SharedPreferences.
 */
package internal.download;

import android.content.Context;
import android.content.SharedPreferences;

public final class DownloadRecords {
    private static final String PREFS = "nox_downloads";

    private DownloadRecords() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The package's record; state -1 when there is none. */
    public static DownloadInfo getDownloadInfo(Context context, String packageName) {
        String value = prefs(context).getString(packageName, null);
        if (value == null) {
            return new DownloadInfo(packageName, DownloadInfo.STATE_NONE, 0, 0, null, 0);
        }
        // state|versionCode|updateType|time|key
        String[] parts = value.split("\\|", 5);
        return new DownloadInfo(packageName, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]), parts[4], Long.parseLong(parts[3]));
    }

    static void put(Context context, String packageName, int state, int versionCode, int updateType,
                    String key, long time) {
        prefs(context).edit().putString(packageName,
                state + "|" + versionCode + "|" + updateType + "|" + time + "|" + key).apply();
    }

    static void remove(Context context, String packageName) {
        prefs(context).edit().remove(packageName).apply();
    }
}
