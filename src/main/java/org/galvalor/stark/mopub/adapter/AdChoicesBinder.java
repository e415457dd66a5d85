package org.galvalor.stark.mopub.adapter;

import android.content.Context;
import android.widget.TextView;

import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;

import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.openapi.NativeImageHelper;

/**
 * Binds a MoPub native ad into the host's view holder, since its renderer has no view binder.
 * Views the holder lacks are skipped.
 */
public class AdChoicesBinder {
    private final NativeStaticViewHolder holder;
    private final NativeAd nativeAd;

    public AdChoicesBinder(Context context, NativeStaticViewHolder holder, NativeAd nativeAd) {
        this.holder = holder;
        this.nativeAd = nativeAd;
    }

    /** The plain views: title, text and call to action, and the main image when there is no media view. */
    public void mopubNativePrepare(String mainImageUrl, String iconImageUrl) {
        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
            StaticNativeAd ad = (StaticNativeAd) nativeAd.getBaseNativeAd();
            setText(holder.getTitleView(), ad.getTitle());
            setText(holder.getTextView(), ad.getText());
            if (holder.getCallToActionView() instanceof TextView) {
                setText((TextView) holder.getCallToActionView(), ad.getCallToAction());
            }
        }
        if (holder.getMediaView() == null && holder.getMainImageView() != null && mainImageUrl != null) {
            NativeImageHelper.loadImage(holder.getMainImageView(), mainImageUrl);
        }
    }

    /** The SDK's own views: the media view with the main image, and the icon view. */
    public void nativeAdPrepare(String mainImageUrl, String iconImageUrl) {
        if (holder.getMediaView() != null) {
            holder.getMediaView().addMediaView(holder, mainImageUrl);
        }
        if (holder.getAdIconView() != null) {
            holder.getAdIconView().addAIconView(holder, iconImageUrl);
        }
    }

    private static void setText(TextView view, String text) {
        if (view != null && text != null) {
            view.setText(text);
        }
    }
}
