/*
 * Stand-in for AppLovin's native ad helper (com.applovin.api, not served by any registry): a click
 * on a native ad is written down; the click URL is not opened.
 */
package com.applovin.api;

import android.content.Context;

import standin.AdNetworks;

public class AdEventHandler {
    private AdEventHandler() {
    }

    public static void handleClick(Context context, String clickUrl) {
        AdNetworks.called("applovin", "click native", clickUrl);
    }
}
