/*
 * Stand-in for the AppLovin SDK (not served by any registry): the SDK instance and its ad service.
 */
package com.applovin.sdk;

import android.content.Context;

import standin.AdNetworks;

public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    private final AppLovinAdService adService = new AppLovinAdService();

    public static void initializeSdk(Context context) {
        AdNetworks.called("applovin", "initialize", "");
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
