/*
 * Stand-in for AppLovin's native ad helper (com.applovin.api, not served by any registry): a
 * native ad with its assets.
 */
package com.applovin.api.entity;

public class AppLovinAd {
    private final String placementId;

    public AppLovinAd(String placementId) {
        this.placementId = placementId;
    }

    public String getTitle() {
        return "Title " + placementId;
    }

    public String getText() {
        return "Text " + placementId;
    }

    public String getCallToAction() {
        return "Install";
    }

    public String getIconUrl() {
        return null;
    }

    public String getBannerUrl() {
        return null;
    }

    public String getClickUrl() {
        return "market://details?id=" + placementId;
    }
}
