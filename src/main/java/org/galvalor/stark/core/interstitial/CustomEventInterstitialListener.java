/*
 * Receives a load's outcome. BaseStaticInterstitialAd nulls its reference after one call, so a
 * listener hears at most one outcome.
 */
package org.galvalor.stark.core.interstitial;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.CustomNetWorkAdListener;

public interface CustomEventInterstitialListener
        extends CustomNetWorkAdListener<BaseStaticInterstitialAd> {
    void onAdLoaded(BaseStaticInterstitialAd eventInterstitialAd);

    @Override
    void onAdFailed(AdErrorCode errorCode);
}
