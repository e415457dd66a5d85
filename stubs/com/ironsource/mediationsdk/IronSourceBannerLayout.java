/* Stand-in for the IronSource mediation SDK (an ad service, not rebuilt): called members only. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * The banner view: a loaded banner is a plain coloured box of the banner's size. A click on it
 * opens the ad's landing screen (presented, then dismissed) and leaves the application.
 */
public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    BannerListener listener;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null || getChildCount() == 0) {
                    return;
                }
                listener.onBannerAdClicked();
                listener.onBannerAdScreenPresented();
                listener.onBannerAdLeftApplication();
                listener.onBannerAdScreenDismissed();
            }
        });
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    void fill() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        View creative = new View(getContext());
        creative.setBackgroundColor(Color.rgb(0xF5, 0x7C, 0x00));
        addView(creative, new LayoutParams((int) (size.width * density), (int) (size.height * density)));
    }
}
