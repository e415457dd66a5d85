/*
 * Stand-in for the maker's download scheduler (not served by any registry): a package's update is
 * offered again only after the host config's dialog interval.
 */
package internal.download;

import android.content.Context;

import com.miralor.NoxConfig;

import internal.core.SdkCore;

public final class DownloadScheduler {
    private static DownloadScheduler instance;

    private final Context context;

    public static final class Task {
        final DownloadInfo info;

        Task(DownloadInfo info) {
            this.info = info;
        }
    }

    private DownloadScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Task createTask(DownloadInfo info) {
        return new Task(info);
    }

    public static synchronized DownloadScheduler getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DownloadScheduler(context);
        }
        return instance;
    }

    public boolean isAllowed(Task task) {
        NoxConfig config = SdkCore.getInstance().getConfig();
        long interval = config == null ? 0 : config.getDialogPopupMinIntervalInMs();
        return System.currentTimeMillis() - task.info.time >= interval;
    }

    public void remove(Task task) {
        DownloadRecords.remove(context, task.info.packageName);
    }
}
