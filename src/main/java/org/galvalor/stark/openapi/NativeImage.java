package org.galvalor.stark.openapi;

import android.graphics.drawable.Drawable;

/**
 * An ad image: its URL and, once loaded, its drawable.
 */
public class NativeImage {
    private final String url;
    private Drawable drawable;

    public NativeImage(String url) {
        this(url, null);
    }

    public NativeImage(String url, Drawable drawable) {
        this.url = url;
        this.drawable = drawable;
    }

    public String getUrl() {
        return url;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
