/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): the view a native ad's
 * media plays in.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
