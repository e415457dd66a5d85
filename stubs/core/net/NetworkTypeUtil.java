/*
 * Stand-in for the maker's network-type helper (not served by any registry): -1 with no connected
 * network, else the active network's ConnectivityManager TYPE_* value.
 */
package core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkTypeUtil {
    private NetworkTypeUtil() {
    }

    public static int getNetworkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info == null || !info.isConnected() ? -1 : info.getType();
        } catch (Exception e) {
            return -1;
        }
    }

    public static byte getNetworkType(Context context) {
        return (byte) getNetworkState(context);
    }
}
