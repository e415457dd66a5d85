/* Stand-in for MoPub's static native renderer (ad service, not rebuilt); the adapter binds the views itself. */
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    public MoPubStaticNativeAdRenderer(Object viewBinder) {
    }
}
