/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): called members only. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * In this stub every asset text is fixed and the media and icon views are ignored, unlike Audience
 * Network, which fills them from the served ad.
 */
public class NativeAd extends StandInAd {
    private boolean impressionLogged;

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public String getAdHeadline() {
        return "Stand-in headline";
    }

    public String getAdBodyText() {
        return "Stand-in body text";
    }

    public String getAdCallToAction() {
        return "Install now";
    }

    public String getAdvertiserName() {
        return "Stand-in advertiser";
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView) {
        registerViewForInteraction(view, mediaView, iconView, Collections.singletonList(view));
    }

    /** Clicks on the views reach onAdClicked; the impression is logged once. */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickViews) {
        for (View clickView : clickViews) {
            if (clickView == null) continue;
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onAdClicked(NativeAd.this);
                }
            });
        }
        if (!impressionLogged) {
            impressionLogged = true;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onLoggingImpression(NativeAd.this);
                }
            });
        }
    }
}
