/*
 * Stand-in for the AppLovin SDK (not served by any registry): makes interstitial dialogs; showing
 * one plays displayed and hidden on the main looper.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

import standin.AdNetworks;

public class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener displayListener;

            // The listener is ignored in this stub, so no click is ever reported, unlike AppLovin,
            // which calls adClicked when the user taps the ad.
            @Override
            public void setAdClickListener(AppLovinAdClickListener listener) {
            }

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                displayListener = listener;
            }

            @Override
            public void showAndRender(final AppLovinAd ad) {
                AdNetworks.called("applovin", "show interstitial", ad.getZoneId());
                AdNetworks.post(() -> {
                    if (displayListener != null) {
                        displayListener.adDisplayed(ad);
                        displayListener.adHidden(ad);
                    }
                });
            }

            @Override
            public void dismiss() {
            }
        };
    }
}
