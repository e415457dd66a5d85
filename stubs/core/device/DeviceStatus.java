/*
 * Stand-in for the maker's device-state helper (not served by any registry): network as
 * NetworkTypeUtil sees it, background when no process of this app is in the foreground.
 */
package core.device;

import android.app.ActivityManager;
import android.content.Context;

import core.net.NetworkTypeUtil;

import java.util.List;

public final class DeviceStatus {
    private DeviceStatus() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkTypeUtil.getNetworkState(context) != -1;
    }

    public static boolean isInBackground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.processName != null && process.processName.startsWith(context.getPackageName())
                            && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }
}
