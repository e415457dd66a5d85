package org.galvalor.stark.openapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import org.galvalor.stark.core.natives.NativeStaticViewHolder;

/**
 * The host's slot for an ad's icon: the network's own icon view, or an image.
 */
public class AdIconView extends AdSlotView {

    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the network's icon view in place of what was there. */
    public void addAIconView(View networkView, NativeStaticViewHolder holder, Object extra) {
        show(networkView);
    }

    /** Shows the image at url. */
    public void addAIconView(NativeStaticViewHolder holder, String url) {
        showImage(url, ImageView.ScaleType.FIT_CENTER);
    }
}
