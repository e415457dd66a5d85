/*
 * Load-result callbacks for reward ads, with the loaded ad typed as BaseStaticRewardAd.
 */
package org.galvalor.stark.core.reward;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.CustomNetWorkAdListener;

public interface CustomEventRewardListener extends CustomNetWorkAdListener<BaseStaticRewardAd> {
    void onAdLoaded(BaseStaticRewardAd ad);

    @Override
    void onAdFailed(AdErrorCode errorCode);
}
