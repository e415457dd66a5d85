package org.galvalor.stark.openapi;

/**
 * Hears an interstitial wrapper ad whatever kind it turns out to be: native, interstitial or
 * rewarded video.
 */
public interface InterstitialWrapperEventListener extends RewardVideoEventListener, NativeEventListener {
}
