/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): options of a native
 * request; not used.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
    public static class Builder {
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
