/*
 * Stand-in for the AppLovin SDK (not served by any registry): the user's consent.
 */
package com.applovin.sdk;

import android.content.Context;

import standin.AdNetworks;

public class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasConsent, Context context) {
        AdNetworks.called("applovin", "consent", String.valueOf(hasConsent));
    }
}
