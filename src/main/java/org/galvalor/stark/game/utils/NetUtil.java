package org.galvalor.stark.game.utils;

import android.content.Context;

import core.net.NetworkTypeUtil;

public class NetUtil {
    /**
     * Returns the current network state; -1 means no connection.
     */
    public static int getNetWorkState(final Context context) {
        // Delegates entirely to NetworkTypeUtil; callers test the result against -1.
        return  NetworkTypeUtil.getNetworkState(context);

    }
}
