package org.galvalor.stark.openapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A slot in the host's ad layout that shows one view: the network's own, or an image.
 */
abstract class AdSlotView extends FrameLayout {

    AdSlotView(Context context) {
        super(context);
    }

    AdSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    AdSlotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the view in place of what was there. */
    void show(View view) {
        removeAllViews();
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the image at url, scaled as given. */
    void showImage(String url, ImageView.ScaleType scaleType) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(scaleType);
        show(imageView);
        NativeImageHelper.loadImage(imageView, url, (NativeImageBridge.IResult) null);
    }
}
