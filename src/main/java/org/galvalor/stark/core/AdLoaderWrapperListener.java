package org.galvalor.stark.core;

/**
 * Ad model must implement this interface for optimize ad
 */

public interface AdLoaderWrapperListener<T extends BaseWrapperAd> {

    void onAdLoaded(T ad);

    void onAdFail(AdErrorCode errorCode);
}
