/*
 * Callback contract for a reward ad load: onAdLoaded hands over the RewardVideoAd, and onAdFail
 * receives an AdErrorCode.
 */
package org.galvalor.stark.openapi;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoaderWrapperListener;

public interface RewardAdListener extends AdLoaderWrapperListener<RewardVideoAd> {

    void onAdLoaded(RewardVideoAd rewardVideoAd);

    @Override
    void onAdFail(AdErrorCode errorCode);

}
