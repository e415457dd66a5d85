/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): the content native ad kind;
 * none is served.
 */
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {
}
