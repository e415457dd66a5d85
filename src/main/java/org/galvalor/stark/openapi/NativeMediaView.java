package org.galvalor.stark.openapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.galvalor.stark.core.natives.NativeStaticViewHolder;

/**
 * The host's slot for an ad's main media: the network's own media view, or an image.
 */
public class NativeMediaView extends FrameLayout {

    public NativeMediaView(Context context) {
        super(context);
    }

    public NativeMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the network's media view in place of what was there. */
    public void addMediaView(View networkView, NativeStaticViewHolder holder, Object extra) {
        removeAllViews();
        if (networkView == null) {
            return;
        }
        if (networkView.getParent() instanceof ViewGroup) {
            ((ViewGroup) networkView.getParent()).removeView(networkView);
        }
        addView(networkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the image at url. */
    public void addMediaView(NativeStaticViewHolder holder, String url) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addMediaView(imageView, holder, null);
        NativeImageHelper.loadImage(imageView, url, (NativeImageBridge.IResult) null);
    }
}
