/*
 * Stand-in for the maker's download manager (not served by any registry): it keeps the download
 * records; no file is fetched.
 */
package internal.download;

import android.content.Context;

public final class DownloadManager {
    private static DownloadManager instance;

    private final Context context;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public void remove(String packageName) {
        DownloadRecords.remove(context, packageName);
    }

    public void add(String packageName, int versionCode, int updateType, String key) {
        DownloadRecords.put(context, packageName, DownloadInfo.STATE_PENDING, versionCode, updateType,
                key, System.currentTimeMillis());
    }
}
