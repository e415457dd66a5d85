/* Stand-in for the IronSource mediation SDK (an ad service, not rebuilt): called members only. */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface BannerListener {
    void onBannerAdClicked();

    void onBannerAdLeftApplication();

    void onBannerAdLoaded();

    void onBannerAdLoadFailed(IronSourceError error);

    void onBannerAdScreenDismissed();

    void onBannerAdScreenPresented();
}
