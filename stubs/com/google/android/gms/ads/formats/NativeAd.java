/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): the base of the older
 * native ad kinds and the image of an asset.
 */
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
