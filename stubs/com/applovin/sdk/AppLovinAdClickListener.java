/*
 * Stand-in for the AppLovin SDK (not served by any registry): click events.
 */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
