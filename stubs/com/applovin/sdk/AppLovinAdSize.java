/*
 * Stand-in for the AppLovin SDK (not served by any registry): ad view sizes.
 */
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
