/* Stand-in for Smaato's interstitial listener (ad service, not rebuilt). */
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {
    void onReadyToShow();

    void onWillShow();

    void onWillOpenLandingPage();

    void onWillClose();

    void onFailedToLoadAd();
}
