/*
 * Receives the outcome of a native load: either a finished static ad or an error code.
 */
package org.galvalor.stark.core.natives;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.CustomNetWorkAdListener;

public interface CustomEventNativeListener extends CustomNetWorkAdListener<BaseStaticNativeAd>{
    void onAdLoaded(BaseStaticNativeAd BaseStaticNativeAd);
    void onAdFailed(AdErrorCode errorCode);
}
