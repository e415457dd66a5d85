/*
 * Abstract settings object that a host app subclasses to give the official URL, notification icon
 * and downloader, and to override default popup intervals, checks, dialogs, notifications and
 * toast handling. The downloader and image loader are built lazily on first request and cached,
 * each behind a double-checked lock on this instance, falling back to classes found by name
 * through reflection. Most other hooks return a fixed default (null, false or true) until a
 * subclass overrides them.
 */
package com.miralor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import internal.core.UpdateNotifications;
import internal.download.Downloader;
import internal.util.DefaultImageLoader;

import com.miralor.data.NoxInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public abstract class NoxConfig {

    /**
     * Volatile so a thread that reads the field outside the lock sees either null or a fully
     * assigned reference.
     */
    private volatile Downloader downloader;
    private volatile AdCampaign imageLoader;

    public boolean isRootAvailable(Context context) {
        return false;
    }

    public abstract String getOfficialUrl();

    public NoxReporter getNoxReporter() {
        return null;
    }

    /**
     * 8 hours, which is 28,800,000 ms.
     */
    public long getDialogPopupMinIntervalInMs() {
        return TimeUnit.HOURS.toMillis(8);
    }

    /**
     * 4 hours, which is 14,400,000 ms.
     */
    public long getForceDialogPopupMinIntervalInMs() {
        return TimeUnit.HOURS.toMillis(4);
    }

    /**
     * 48 hours, which is 172,800,000 ms.
     */
    public long getNotificationPopupMinIntervalInMs() {
        return TimeUnit.HOURS.toMillis(48);
    }

    public int getDialogNotShowAfterUserClickNotShownTimes() {
        return 4;
    }

    public abstract int getNotificationIconRes();

    public boolean isCurrentCanShowDialog(Context context) {
        return true;
    }

    /**
     * May return null, in which case getDownloader tries the reflective fallback.
     */
    protected abstract Downloader createDownloader();

    /**
     * The first call looks up the named class and calls its static no-argument getInstance; the
     * result is cached, so later calls return the same object.
     */
    public AdCampaign getImageLoader() {
        if (imageLoader == null) {
            synchronized (this) {
                if (imageLoader == null) {
                    try {
                        Class<?> noxGlide = Class.forName("com.miralor.glide.NoxGlide");
                        Method getInstance = noxGlide.getDeclaredMethod("getInstance");
                        // A missing class, a missing method or a failed cast all throw inside the
                        // try, so any of them leads to DefaultImageLoader.
                        imageLoader = (AdCampaign) getInstance.invoke(null);
                    } catch (Exception e) {
                        imageLoader = new DefaultImageLoader();
                    }

                }
            }
        }
        return imageLoader;
    }

    public Downloader getDownloader() {
        if (downloader == null) {
            synchronized (this) {
                if (downloader == null) {
                    downloader = createDownloader();
                    if (downloader == null) {
                        // newInstanceForClassName returns null on any failure, so the field can
                        // stay null and the next call retries both steps.
                        downloader = newInstanceForClassName("org.neptune.ext.download.ApolloDownloader");
                    }
                }
            }
        }
        return downloader;
    }

    public InstallCallback createUpdateNotification(UpdateNotifications.Notification noxNotification) {
        return null;
    }

    public Drawable getDefaultDialogImage(Context context) {
        return null;
    }

    public boolean handleDeepLink(Context context, NoxInfo noxInfo) {
        return false;
    }

    public AdActivityProvider createUpdateDialog(Activity activity, NoxInfo noxInfo) {
        return null;
    }

    public AdActivityProvider createManualUpdateDialog(Context context, NoxInfo noxInfo) {
        return null;
    }

    /**
     * Default false; each onIntercept hook below keeps that default until overridden.
     */
    public boolean onInterceptNormalInstallToast(Context context,
                                                 NoxInfo noxInfo) {
        return false;
    }

    public boolean onInterceptSilentInstallToast(Context context,
                                                 NoxInfo noxInfo) {
        return false;
    }

    public boolean onInterceptStartDownloadToast(Context context,
                                                 NoxInfo noxInfo) {
        return false;
    }

    public boolean onInterceptDownloadFailToast(Context context,
                                                NoxInfo noxInfo) {
        return false;
    }

    public boolean onInterceptManualCheckUpdateToast(Context context
    ) {
        return false;
    }

    public boolean onInterceptAlreadyLatestVersionToast(Context context, @Nullable NoxInfo noxInfo) {
        return false;
    }

    public boolean onInterceptGotoOfficialUrl(Context context, String url) {
        return false;
    }

    /**
     * Default true for every notification.
     */
    public boolean currentCanShowUpdateNotification(Context context, UpdateNotifications.Notification noxNotification) {
        return true;
    }

    /**
     * Loads the class, takes its no-argument constructor, makes it accessible so a private one
     * also works, and creates an instance; any exception gives null. The cast to T is unchecked,
     * so a wrong type fails at the caller's assignment, not here.
     */
    public static <T> T newInstanceForClassName(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            Constructor<?> declaredConstructor = clazz.getDeclaredConstructor();
            declaredConstructor.setAccessible(true);
            return (T) declaredConstructor.newInstance();
        } catch (Exception exc) {
            return null;
        }
    }
}
