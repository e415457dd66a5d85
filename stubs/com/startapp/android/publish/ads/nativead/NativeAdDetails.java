/* Stand-in for one StartApp native ad (ad service, not rebuilt): its assets, and the views it answers clicks on. */
package com.startapp.android.publish.ads.nativead;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAdDetails {
    private final String title;
    private final String description;
    private final List<View> clickViews = new ArrayList<>();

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

    public void registerViewForInteraction(View view) {
        clickViews.clear();
        clickViews.add(view);
    }

    public void registerViewForInteraction(View view, List<View> views) {
        registerViewForInteraction(view);
        clickViews.addAll(views);
    }

    public List<View> getClickViews() {
        return clickViews;
    }
}
