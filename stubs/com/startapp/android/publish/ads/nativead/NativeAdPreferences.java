/* Stand-in for StartApp's native request settings (ad service, not rebuilt). */
package com.startapp.android.publish.ads.nativead;

public class NativeAdPreferences {
}
