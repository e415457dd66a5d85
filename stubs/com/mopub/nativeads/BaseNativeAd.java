/* Stand-in for MoPub's native ad base (ad service, not rebuilt). */
package com.mopub.nativeads;

public class BaseNativeAd {
}
