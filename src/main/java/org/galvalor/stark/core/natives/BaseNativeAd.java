/*
 * Holds the display assets, tracking URLs and type flags of one native ad, on top of BaseAd
 * parameterised with NativeRequestParameter. Subclasses bind views in prepare, free resources in
 * destroy and detach a view in clear. Impression and click events go to an optional
 * NativeEventListener through the notify methods, and toString dumps most fields for logging.
 */
package org.galvalor.stark.core.natives;

import android.view.View;

import java.util.List;

import org.galvalor.stark.core.BaseAd;
import org.galvalor.stark.openapi.NativeEventListener;

public abstract class BaseNativeAd extends BaseAd<NativeRequestParameter> {

    /**
     * Optional; with none set, the notify methods do nothing.
     */
    private NativeEventListener nativeEventListener;

    /** Ad track click*/
    private String clickTrackingUrl;

    /** Ad track impression*/
    private String impressionTrackingUrl;

    /** Ad image url*/
    private String mainImageUrl;

    /** Ad icon image url*/
    private String iconImageUrl;

    private String callToAction;

    private String title;

    private String text;

    private String offerResourceId;

    /**
     * Boxed, so it stays null until a rating is set.
     */
    private Double starRating;

    /**
     * Plain flags with no link between them; each is read and written only through its own
     * accessor.
     */
    private boolean banner;

    private boolean nativeFlag;

    private boolean installOffer;

    /**
     * Free-form string set by whoever fills the ad; nothing here reads it except toString.
     */
    private String realNativeType;

    public final NativeEventListener getNativeEventListener() {
        return nativeEventListener;
    }

    public final void setNativeEventListener(NativeEventListener nativeEventListener) {
        this.nativeEventListener = nativeEventListener;
    }

    public final String getClickTrackingUrl() {
        return clickTrackingUrl;
    }

    public final void setClickTrackingUrl(String clickTrackingUrl) {
        this.clickTrackingUrl = clickTrackingUrl;
    }

    public final String getImpressionTrackingUrl() {
        return impressionTrackingUrl;
    }

    public final void setImpressionTrackingUrl(String impressionTrackingUrl) {
        this.impressionTrackingUrl = impressionTrackingUrl;
    }

    public final String getMainImageUrl() {
        return mainImageUrl;
    }

    public final void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public final String getIconImageUrl() {
        return iconImageUrl;
    }

    public final void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public final String getCallToAction() {
        return callToAction;
    }

    public final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final Double getStarRating() {
        return starRating;
    }

    public final void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public final boolean isBanner() {
        return banner;
    }

    public final void setBanner(boolean banner) {
        this.banner = banner;
    }

    public final boolean isNative() {
        return nativeFlag;
    }

    public final void setNative(boolean nativeFlag) {
        this.nativeFlag = nativeFlag;
    }

    public final boolean isInstallOffer() {
        return installOffer;
    }

    public final void setInstallOffer(boolean installOffer) {
        this.installOffer = installOffer;
    }

    public final String getRealNativeType() {
        return realNativeType;
    }

    public final void setRealNativeType(String realNativeType) {
        this.realNativeType = realNativeType;
    }

    public final String getOfferResourceId() {
        return offerResourceId;
    }

    public final void setOfferResourceId(String offerResourceId) {
        this.offerResourceId = offerResourceId;
    }

    /**
     * Subclasses attach the ad to the holder's views; the wildcard list accepts a list of any View
     * subtype as the clickable set.
     */
    public abstract void prepare(NativeStaticViewHolder viewHolder, List<? extends View> clickableViews);

    /**
     * Forwards only when a listener is set, so callers need no null check.
     */
    public void notifyAdImpressed() {
        if (nativeEventListener != null) {
            nativeEventListener.onAdImpressed();
        }
    }

    public void notifyAdClicked() {
        if (nativeEventListener != null) {
            nativeEventListener.onAdClicked();
        }
    }

    /**
     * Both are left to subclasses; nothing here clears the listener or the stored fields.
     */
    public abstract void destroy();

    public abstract void clear(final View view);

    @Override
    public String toString() {
        // Star rating and the install offer flag are not part of this dump.
        return "\n ClickTrackingUrl = " + clickTrackingUrl +
                "\n ImpressionTrackingUrl = " + impressionTrackingUrl +
                "\n MainImageUrl = " + mainImageUrl +
                "\n IconImageUrl = " + iconImageUrl +
                "\n CallToAction = " + callToAction +
                "\n Title = " + title +
                "\n Text = " + text +
                "\n OfferResourceId = " + offerResourceId +
                "\n isBanner = " + banner +
                "\n isNative = " + nativeFlag +
                "\n RealNativeType = " + realNativeType;
    }
}
