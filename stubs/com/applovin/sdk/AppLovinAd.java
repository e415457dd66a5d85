/*
 * Stand-in for the AppLovin SDK (not served by any registry): an ad the SDK served, for a zone.
 */
package com.applovin.sdk;

public interface AppLovinAd {
    String getZoneId();
}
