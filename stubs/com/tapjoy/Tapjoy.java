/*
 * Stand-in for the Tapjoy SDK (not served by any registry): connect answers on the main looper;
 * placements are made by name.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

import standin.AdNetworks;

public class Tapjoy {
    private Tapjoy() {
    }

    public static void belowConsentAge(boolean isBelowConsentAge) {
    }

    public static void setActivity(Activity activity) {
    }

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags,
                                  final TJConnectListener listener) {
        AdNetworks.called("tapjoy", "connect", sdkKey);
        AdNetworks.post(listener::onConnectSuccess);
        return true;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }
}
