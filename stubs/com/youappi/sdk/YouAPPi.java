/*
 * Stand-in for the YouAppi SDK entry point (ad service, not rebuilt): one instance, there before
 * init, which keeps the access token; it hands out interstitial video ads by ad unit.
 */
package com.youappi.sdk;

import android.content.Context;

import com.youappi.sdk.ads.YAInterstitialVideoAd;

public final class YouAPPi {
    private static final YouAPPi INSTANCE = new YouAPPi();
    private String accessToken;

    private YouAPPi() {
    }

    public static void init(Context context, String accessToken, boolean personalized) {
        INSTANCE.accessToken = accessToken;
    }

    public static YouAPPi getInstance() {
        return INSTANCE;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public YAInterstitialVideoAd interstitialVideoAd(String adUnitId) {
        return new YAInterstitialVideoAd(adUnitId);
    }
}
