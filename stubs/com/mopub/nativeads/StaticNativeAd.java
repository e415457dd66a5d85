/* Stand-in for MoPub's static native ad (ad service, not rebuilt): its assets; the stand-in serves no images. */
package com.mopub.nativeads;

public class StaticNativeAd extends BaseNativeAd {
    private final String title;
    private final String text;
    private final String callToAction;
    private final Double starRating;

    public StaticNativeAd(String title, String text, String callToAction, Double starRating) {
        this.title = title;
        this.text = text;
        this.callToAction = callToAction;
        this.starRating = starRating;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /**
     * Both image URLs are always null here; MoPub gives the URLs served with the ad.
     */
    public String getIconImageUrl() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }

    public Double getStarRating() {
        return starRating;
    }
}
