/*
 * Callback a network adapter uses to report a loaded ad or an error.
 */
package org.galvalor.stark.core;

public interface CustomNetWorkAdListener<Ad extends BaseAd> {
    void onAdLoaded(Ad Ad);
    void onAdFailed(AdErrorCode error);
}
