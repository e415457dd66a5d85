/*
 * Load-result callbacks whose loaded ad is a BaseStaticaAdsWrapper.
 */
package org.galvalor.stark.core.wrapperads;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.CustomNetWorkAdListener;

public interface CustomEventWrapperAdListener extends CustomNetWorkAdListener<BaseStaticaAdsWrapper> {
    void onAdLoaded(BaseStaticaAdsWrapper wrapper);

    @Override
    void onAdFailed(AdErrorCode errorCode);
}
