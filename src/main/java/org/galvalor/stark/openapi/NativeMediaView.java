package org.galvalor.stark.openapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import org.galvalor.stark.core.natives.NativeStaticViewHolder;

/**
 * The host's slot for an ad's main media: the network's own media view, or an image.
 */
public class NativeMediaView extends AdSlotView {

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
        show(networkView);
    }

    /** Shows the image at url. */
    public void addMediaView(NativeStaticViewHolder holder, String url) {
        showImage(url, ImageView.ScaleType.CENTER_CROP);
    }
}
