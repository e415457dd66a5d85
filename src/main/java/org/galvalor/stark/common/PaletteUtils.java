/*
 * Builds a pill-shaped, two-state button background whose colours come from an icon bitmap. The
 * most populous Palette swatch fills the normal state and the light-muted swatch fills the pressed
 * state. The caller gets back the StateListDrawable together with the chosen swatch, or null when
 * no background could be built.
 */
package org.galvalor.stark.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.graphics.Palette;

import java.util.List;

public class PaletteUtils {
    private static final boolean DEBUG = false;

    private static final String TAG = "Stark.PaletteUtils";

    /**
     * Pairs the built background with the swatch that coloured its normal state, so callers can
     * reuse that colour.
     */
    public static class StateListDrawableWrapper {
        public StateListDrawable drawable;
        public Palette.Swatch swatch;
    }

    public static StateListDrawableWrapper getButtonViewBgPalettedDrawable(BitmapDrawable iconDrawable, float densityScale) {
        StateListDrawableWrapper wrapper = null;
        if (iconDrawable != null) {
            // Sizes are dp values multiplied by densityScale. At 2.0 the radius is 48 px, the
            // width 266 px and the height 96 px, so the height is twice the radius and both ends
            // are fully round.
            float radius = 24 * densityScale;
            float width = 133 * densityScale;
            float height = 2 * radius;

            try {
                Palette palette = null;
                Bitmap b = iconDrawable.getBitmap();
                // A null or recycled bitmap skips Palette.generate and leaves palette null.
                if (b != null && !b.isRecycled()) {
                    palette = Palette.generate(b);
                }
                Palette.Swatch mostPopulous = null;
                if (palette != null) {
                    List<Palette.Swatch> swatches = palette.getSwatches();
                    if (swatches.size() > 0) {
                        // The search starts at 0 and uses a strict greater-than, so on a tie the
                        // first swatch found wins, and a swatch with population 0 is never chosen.
                        int max = 0;
                        for (Palette.Swatch swatch : swatches) {
                            int p = swatch.getPopulation();
                            if (p > max) {
                                max = p;
                                mostPopulous = swatch;
                            }
                        }
                    }
                }
                // If no palette or swatch was found, mostPopulous is null and this call throws;
                // the catch below swallows it and the method returns null.
                int popularRGB = mostPopulous.getRgb();
                GradientDrawable normalSD = new GradientDrawable();
                normalSD.setColor(popularRGB);
                normalSD.setCornerRadius(radius);
                normalSD.setSize((int)width, (int)height);

                // getLightMutedSwatch returns null when the image has no such colour, which
                // likewise ends in the catch and a null result.
                int lightRGB = palette.getLightMutedSwatch().getRgb();
                GradientDrawable pressedSD = new GradientDrawable();
                pressedSD.setColor(lightRGB);
                pressedSD.setCornerRadius(radius);
                pressedSD.setSize((int)width, (int)height);

                StateListDrawable sld = new StateListDrawable();
                // A negated state id matches when that state is absent, so normalSD shows whenever
                // the view is not pressed and pressedSD only while it is.
                sld.addState(new int[]{-android.R.attr.state_pressed}, normalSD);
                sld.addState(new int[]{android.R.attr.state_pressed}, pressedSD);

                wrapper = new StateListDrawableWrapper();
                wrapper.drawable = sld;
                wrapper.swatch = mostPopulous;
            } catch (Exception ignored) {
            }
        }
        // Null when iconDrawable is null or when any step above threw.
        return wrapper;
    }
}
