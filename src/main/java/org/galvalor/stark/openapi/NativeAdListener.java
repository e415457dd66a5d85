/*
 * Callback contract for a native ad load: onAdLoaded receives the wrapped NativeAd, and onAdFail
 * receives an AdErrorCode.
 */
package org.galvalor.stark.openapi;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoaderWrapperListener;

public interface NativeAdListener extends AdLoaderWrapperListener<NativeAd> {

    void onAdLoaded(NativeAd nativeAd);

    @Override
    void onAdFail(AdErrorCode errorCode);

}
