/*
 * Wraps one loaded BaseStaticNativeAd and forwards content getters, state checks and view binding
 * to it, so callers work with a single object. Binding goes through prepare, which builds a
 * NativeStaticViewHolder from the binder's main view and hands it to the wrapped ad; clear and
 * destroy undo that work. Once the wrapped ad reports itself destroyed, prepare, clear and destroy
 * return without touching it.
 */
package org.galvalor.stark.openapi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.List;

import org.galvalor.stark.athena.adapter.AthenaNative;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;

/**
 * * Provide interface for developer
 */
public class NativeAd extends BaseWrapperAd {
    final Context mContext;
    final BaseStaticNativeAd mBaseStaticNativeAd;

    /**
     * internal
     */
    public NativeAd(Context context, BaseStaticNativeAd baseStaticNativeAd) {
        // Keeps the application context rather than the given one, so holding this wrapper does
        // not keep an Activity alive.
        this.mContext = context.getApplicationContext();
        this.mBaseStaticNativeAd = baseStaticNativeAd;
    }

    /**
     * register event listener
     */
    public void setNativeEventListener(@Nullable NativeEventListener listener) {
        // Null is accepted here; destroy itself passes null to detach the listener.
        mBaseStaticNativeAd.setNativeEventListener(listener);
    }

    public String getUnitId() {
        return mBaseStaticNativeAd.getUnitId();
    }

    public String getTitle() {
        return mBaseStaticNativeAd.getTitle();
    }

    public String getText() {
        return mBaseStaticNativeAd.getText();
    }

    public String getCallToAction() {
        return mBaseStaticNativeAd.getCallToAction();
    }

    public String getMainImageUrl() {
        return mBaseStaticNativeAd.getMainImageUrl();
    }

    public String getIconImageUrl() {
        return mBaseStaticNativeAd.getIconImageUrl();
    }

    public String getDeepLinkUrl() {
        if (mBaseStaticNativeAd instanceof AthenaNative.AthenaStaticNativeAd) {
            return ((AthenaNative.AthenaStaticNativeAd) mBaseStaticNativeAd).getIconUrl();
        }
        return "";
    }

    public boolean isRecordedImpression() {
        return mBaseStaticNativeAd.isRecordedImpression();
    }

    public boolean isRecordedClicked() {
        return mBaseStaticNativeAd.isRecordedClicked();
    }

    public boolean isDestroyed() {
        return mBaseStaticNativeAd.isDestroyed();
    }

    @Override
    public boolean isExpired() {
        return mBaseStaticNativeAd.isExpired();
    }

    public BaseStaticNativeAd getBaseStaticNativeAd() {
        return mBaseStaticNativeAd;
    }

    public boolean isBanner() {
        return mBaseStaticNativeAd.isBanner();
    }

    public boolean isNative() {
        return mBaseStaticNativeAd.isNative();
    }

    public String getRealNativeType() {
        return mBaseStaticNativeAd.getRealNativeType();
    }

    public String getPlacementId() {
        return mBaseStaticNativeAd.getPlacementId();
    }

    public NativeImage getIconImage() {
        return mBaseStaticNativeAd.getIconImage();
    }

    public NativeImage getMainImage() {
        return mBaseStaticNativeAd.getMainImage();
    }

    public String getSourceTag() {
        // These three values are read directly from public fields of the wrapped ad, not through
        // getters.
        return mBaseStaticNativeAd.sourceTag;
    }

    public String getSampleClassName() {
        return mBaseStaticNativeAd.sampleClassName;
    }

    public int getWeight() {
        return mBaseStaticNativeAd.weight;
    }

    /**
     * bind data
     */
    public void prepare(@NonNull NativeViewBinder viewBinder) {
        if (isDestroyed()) {
            return;
        }
        prepare(viewBinder, null);
    }

    public void prepare(@NonNull NativeViewBinder viewBinder, @NonNull List<View> clickableViews) {
        if (isDestroyed()) {
            return;
        }
        // The holder is built from the binder's mainView together with the binder itself, then
        // passed to the wrapped ad with the clickable views.
        final NativeStaticViewHolder viewHolder = NativeStaticViewHolder.Companion.fromViewBinder(viewBinder.mainView, viewBinder);
        mBaseStaticNativeAd.prepare(viewHolder, clickableViews);
    }

    /**
     * unbind data
     */
    public void clear(@NonNull View view) {
        if (isDestroyed()) {
            return;
        }
        mBaseStaticNativeAd.clear(view);
    }

    /**
     * unbind event listener and clear memory
     */
    public void destroy() {
        // After the wrapped ad reports destroyed, further destroy calls are no-ops, so calling
        // destroy twice is harmless.
        if (isDestroyed()) {
            return;
        }
        mBaseStaticNativeAd.setNativeEventListener(null);
        mBaseStaticNativeAd.destroy();
    }

    public boolean isEffectiveOffer() {
        // True only while the ad is untouched: any one of destroyed, expired, clicked or
        // impression-recorded makes it false. For example, an ad already shown once but never
        // clicked gives false.
        return !isDestroyed() && !isExpired() && !isRecordedClicked() && !isRecordedImpression();
    }

    public double getStarRating() {
        // The wrapped getter returns a boxed value that may be null; a null rating is reported as
        // 0 instead of being unboxed, which would throw NullPointerException. The getter is called
        // twice, once to test and once to read.
        if (mBaseStaticNativeAd.getStarRating() != null) {
            return mBaseStaticNativeAd.getStarRating();
        }
        return 0;
    }

    public boolean isInstallOffer() {
        return mBaseStaticNativeAd.isInstallOffer();
    }


}
