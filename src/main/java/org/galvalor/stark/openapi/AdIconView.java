package org.galvalor.stark.openapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.galvalor.stark.core.natives.NativeStaticViewHolder;

/**
 * The host's slot for an ad's icon: the network's own icon view, or an image.
 */
public class AdIconView extends FrameLayout {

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
    public void addAIconView(NativeStaticViewHolder holder, String url) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addAIconView(imageView, holder, null);
        NativeImageHelper.loadImage(imageView, url, (NativeImageBridge.IResult) null);
    }
}
