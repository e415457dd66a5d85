/*
 * Schedules one delayed reload of an ad. The delay in minutes is taken from a comma-separated list
 * in cloud config, indexed by how many retries have already fired for that ad type. The retry
 * count is stored through SpUtils under the ad type as key. When the timer fires, the count goes
 * up by one. resetConfigAfterLoadSuccess sets the count back to zero and cancels pending timers.
 * isRetryOnceLoading keeps at most one retry pending per instance.
 */
package org.galvalor.stark.game.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import core.net.NetworkTypeUtil;

import org.homeplanet.prefs.SpUtils;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.base.IRetryLoadListener;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.core.SharePrefContent;

public class LoadRetryStrategy {


    /**
     * Bound to the main looper, so the retry callback and its flag reset run on the main thread.
     */
    private Handler mHandler;
    /**
     * In-memory copy of the stored retry count for the ad type last passed to startRetryLoad; it
     * is used as the index into intervalTimeArgs.
     */
    private int circulationTimes;
    /**
     * Set when a retry is scheduled and cleared when it fires or after a success reset. While it
     * is set, startRetryLoad returns at once, even for a different ad type.
     */
    public boolean isRetryOnceLoading;
    /**
     * Minute delays, starting as one entry of 1. The list is replaced only when the cloud value is
     * non-empty, so an empty value keeps the last list that was set.
     */
    private String[] intervalTimeArgs = {"1"};

    public LoadRetryStrategy() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns without scheduling if the listener is null, a retry is already pending, retry is off
     * for the type, or there is no network.
     */
    public void startRetryLoad(final Context context, final int adType, final IRetryLoadListener retryLoadListener) {
        if (retryLoadListener == null) {
            return;
        }
        if (isRetryOnceLoading) {
            return;
        }
        if (!StarkAdCloudProp.getInstance().isRetryAdEnable(adType)) {
            return;
        }
        // -1 means no network connection
        if (NetworkTypeUtil.getNetworkType(StarkContext.sContext) == -1) {
            return;
        }
        // Example: a cloud value of "1,5,30" waits 1, then 5, then 30 minutes, and every later
        // retry reuses 30.
        String retryOnceTime = StarkAdCloudProp.getInstance().getRetryOnceInterval(adType);
        if (!TextUtils.isEmpty(retryOnceTime)) {
            intervalTimeArgs = retryOnceTime.split(",");
        }
        // Reads the stored count before the interval is chosen, because getIntervalTime indexes by
        // it.
        circulationTimes = SpUtils.getInt(context, SharePrefContent.AD_GAME_FILE_NAME, "" + adType, 0);
        final int time = getIntervalTime();
        isRetryOnceLoading = true;
        // The flag is cleared before retryLoad runs, so the listener can start the next retry from
        // inside that call. The stored count is incremented at the same point.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isRetryOnceLoading = false;
                SpUtils.putInt(context, SharePrefContent.AD_GAME_FILE_NAME, "" + adType, ++circulationTimes);
                retryLoadListener.retryLoad();
            }

        }, time * 60000L);
    }

    /**
     * Zeroes the stored count for this type. It also clears every pending callback on this
     * instance's handler, which includes a retry scheduled for another type.
     */
    public void resetConfigAfterLoadSuccess(final Context context, final int adType) {

        SpUtils.putInt(context, SharePrefContent.AD_GAME_FILE_NAME, "" + adType, 0);
        isRetryOnceLoading = false;

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Example: with the list {"1","5"} and a count of 3, the index is past the end, so the last
     * entry, 5, is used. A non-numeric entry or an out-of-range index leaves the default of 1
     * minute.
     */
    private int getIntervalTime() {
        int time = 1;
        try {
            time = intervalTimeArgs.length > circulationTimes ? Integer.parseInt(intervalTimeArgs[circulationTimes]) : Integer.parseInt(intervalTimeArgs[intervalTimeArgs.length - 1]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return time;
    }

    public static final String TAG = "Stark.Game.LoadRetryStrategy";
    public static final boolean DEBUG = false;
}
