/*
 * Decides whether an update described by a NoxInfo should go ahead, registering it with the
 * download manager when ready and removing any scheduled download task when not. runCheck makes
 * this decision on a background thread and then calls the subclass's onReadyToInstall on the UI
 * thread only when the answer is true. check makes the same decision on the caller's thread and
 * drops the result. The key given at construction travels with each added download, together with
 * the creation time in ms.
 */
package com.miralor;

import android.content.Context;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import internal.pkg.AppPackages;
import internal.download.DownloadInfo;
import internal.download.DownloadManager;
import internal.download.DownloadRecords;
import internal.download.DownloadScheduler;
import internal.verify.SourceVerifier;
import internal.util.ApkFiles;

import com.miralor.data.NoxInfo;

import java.io.File;
import java.util.concurrent.Callable;

public abstract class UpdateChecker {

    private String key;
    private long createdTime;
    protected final Context context;

    public UpdateChecker(Context context, String key) {
        this.context = context;
        this.key = key;
        createdTime = System.currentTimeMillis();
    }

    public String getKey() {
        return key;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * check {@param info} in background thread
     *
     * @param info noxInfo
     */
    public final void runCheck(final NoxInfo info) {
        // shouldUpdate reads download records, installed packages and APK files, so it runs off
        // the UI thread.
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return shouldUpdate(info);
            }
        }).continueWith(new Continuation<Boolean, Void>() {
            // Runs on the UI thread, so onReadyToInstall may touch views.
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                if (task.getResult()) {
                    onReadyToInstall(info);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public final void check(final NoxInfo info) {
        shouldUpdate(info);
    }

    protected boolean shouldUpdate(NoxInfo noxInfo) {
        // An updateType of -1 rejects the update before any record or file is read.
        if(noxInfo.updateType == -1) {
            return false;
        }
        if (isPopupAllowed(noxInfo) && noxInfo.isValid()) {
            boolean ready = isDownloadReady(noxInfo);
            if (ready) {
                DownloadManager downloadManager = DownloadManager.getInstance(context);
                // Removing before adding leaves one entry for the package, carrying the newest
                // version code, update type and key.
                downloadManager.remove(noxInfo.packageName);
                downloadManager.add(noxInfo.packageName, noxInfo.versionCode, noxInfo.updateType, getKey());
            } else {
                // When not ready, a scheduled task for this package is dropped so it does not run
                // later.
                clearPending(context, noxInfo);
            }
            return ready;
        } else {
            return false;
        }
    }

    public abstract void onReadyToInstall(NoxInfo info);

    /**
     * Ready means the offered version is worth downloading. Example: installed version 10, offered
     * 12, cached APK 11 with the same signature, so 12 >= 11 gives true; a cached APK of 12 also
     * gives true, since equal counts. Offered 9 against installed 10 gives false. With no cached
     * file the answer is true whenever the version check passes.
     */
    private boolean isDownloadReady(NoxInfo noxInfo) {
        if (isValidSource(context, noxInfo)) {
            if (!AppPackages.isInstalled(context, noxInfo.packageName)) {
                File file = ApkFiles.getApkFile(context, noxInfo);
                if (file == null || !file.exists()) {
                    return true;
                }
                int downloadedVersionCode = ApkFiles.getApkVersionCode(context, file.getAbsolutePath());
                return noxInfo.versionCode >= downloadedVersionCode;
            } else {
                int currentVersion = AppPackages.getVersionCode(context, noxInfo.packageName);
                if (noxInfo.versionCode >= currentVersion) {
                    File file = ApkFiles.getApkFile(context, noxInfo);
                    if (file == null || !file.exists()) {
                        return true;
                    } else {
                        String packageSignature = ApkFiles.getInstalledSignature(context, noxInfo.packageName);
                        String fileSignature = ApkFiles.getApkSignature(context, file.getAbsolutePath());
                        // A missing or unreadable signature, or one that differs from the
                        // installed app's, counts as ready rather than trusting the cached file.
                        if (packageSignature == null || fileSignature == null || !packageSignature.equals(fileSignature)) {
                            return true;
                        }
                        int downloadedVersionCode = ApkFiles.getApkVersionCode(context, file.getAbsolutePath());
                        return noxInfo.versionCode >= downloadedVersionCode;
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    private boolean isValidSource(Context context, NoxInfo noxInfo) {
        // Verification runs only when the info asks for it; otherwise any source passes.
        return !noxInfo.requiresVerification() || SourceVerifier.verify(context, noxInfo);
    }

    private boolean isPopupAllowed(NoxInfo noxInfo) {
        DownloadInfo downloadInfo = DownloadRecords.getDownloadInfo(context, noxInfo.packageName);
        // A state above -1 means a download record exists, so the scheduler decides; with no
        // record the popup is allowed.
        if (downloadInfo.state > -1) {
            DownloadScheduler.Task task = DownloadScheduler.createTask(downloadInfo);
            return DownloadScheduler.getInstance(context).isAllowed(task);
        }
        return true;
    }

    private void clearPending(Context context, NoxInfo noxInfo) {
        DownloadInfo downloadInfo = DownloadRecords.getDownloadInfo(context, noxInfo.packageName);
        // State -1 means no record, so there is no task to remove.
        if (downloadInfo.state == -1) {
            return;
        }
        DownloadScheduler.Task task = DownloadScheduler.createTask(downloadInfo);
        DownloadScheduler.getInstance(context).remove(task);
    }
}
