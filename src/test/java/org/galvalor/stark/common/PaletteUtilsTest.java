/*
 * Tests PaletteUtils.getButtonViewBgPalettedDrawable. It turns an icon drawable and a float
 * argument into a wrapper holding a background drawable and the chosen colour swatch, or null when
 * it has no icon or no usable swatch.
 */
package org.galvalor.stark.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaletteUtilsTest {

    /** A button background coloured from a native ad's icon, normal and pressed states. */
    @Test
    public void buttonBackgroundTakesTheIconsMostPopulousColour() {
        // The 40×40 icon has columns 0 to 29 in rgb(30,160,60) and columns 30 to 39 in
        // rgb(180,170,200), which is 1200 pixels against 400.
        Bitmap icon = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                icon.setPixel(x, y, x < 30 ? Color.rgb(30, 160, 60) : Color.rgb(180, 170, 200));
            }
        }
        PaletteUtils.StateListDrawableWrapper wrapper = PaletteUtils.getButtonViewBgPalettedDrawable(
                new BitmapDrawable(Resources.getSystem(), icon), 2.0f);

        assertNotNull(wrapper);
        assertNotNull(wrapper.drawable);
        int rgb = wrapper.swatch.getRgb();
        // The majority colour has green 160 above blue 60, while the minority colour has blue 200
        // above green 170, so this comparison tells which swatch was chosen.
        assertTrue("green dominates: " + Integer.toHexString(rgb), Color.green(rgb) > Color.blue(rgb));
    }

    @Test
    public void noIconOrNoUsableSwatchGivesNull() {
        assertNull(PaletteUtils.getButtonViewBgPalettedDrawable(null, 1f));
        Bitmap recycled = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A recycled bitmap has no pixels to read, so no swatch can be made and the method must
        // return null.
        recycled.recycle();
        assertNull(PaletteUtils.getButtonViewBgPalettedDrawable(
                new BitmapDrawable(Resources.getSystem(), recycled), 1f));
    }
}
