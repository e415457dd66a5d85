/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): called members only. */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner: loads like the other ads, and logs its impression once attached to a window. */
public class AdView extends FrameLayout implements Ad {
    private final StandInAd ad;
    private boolean impressionLogged;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        ad = new StandInAd(placementId) {
        };
    }

    public void setAdListener(AdListener listener) {
        ad.listener = listener;
    }

    public void loadAd() {
        ad.load(this);
    }

    public void destroy() {
        ad.destroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!impressionLogged && ad.loaded && ad.listener != null) {
            impressionLogged = true;
            StandInAd.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    ad.listener.onLoggingImpression(AdView.this);
                }
            });
        }
    }
}
