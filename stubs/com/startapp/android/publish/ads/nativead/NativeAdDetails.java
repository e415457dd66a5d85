/* Stand-in for one StartApp native ad (ad service, not rebuilt): its assets; it reports no clicks. */
package com.startapp.android.publish.ads.nativead;

import android.view.View;

import java.util.List;

public class NativeAdDetails {
    private final String title;
    private final String description;

    NativeAdDetails(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return null;
    }

    public String getSecondaryImageUrl() {
        return null;
    }

    public float getRating() {
        return 4.5f;
    }

    /**
     * Records nothing, unlike StartApp, which tracks impressions and clicks on the view.
     */
    public void registerViewForInteraction(View view) {
    }

    public void registerViewForInteraction(View view, List<View> views) {
    }
}
