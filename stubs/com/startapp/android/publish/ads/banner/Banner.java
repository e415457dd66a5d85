/* Stand-in for StartApp's banner view (ad service, not rebuilt): a load answers on the main looper, a tap is a click. */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    private final BannerListener listener;

    public Banner(Context context, BannerListener listener) {
        super(context);
        this.listener = listener;
        setOnClickListener(v -> listener.onClick(this));
    }

    public void loadAd(int width, int height) {
        setMinimumWidth(width);
        setMinimumHeight(height);
        new Handler(Looper.getMainLooper()).post(() -> listener.onReceiveAd(this));
    }
}
