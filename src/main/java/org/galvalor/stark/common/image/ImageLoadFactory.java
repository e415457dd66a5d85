/*
 * Chooses the image-loading backend for the rest of the program. A caller may register an
 * AbstractImageStandard subclass, and each createImageLoader call then builds a new instance of it
 * through its no-argument constructor. When no class is registered, or when building it fails, the
 * Glide adapter is used instead. The registered class lives in a static field, so every caller
 * shares it.
 */
package org.galvalor.stark.common.image;

import android.util.Log;

import org.galvalor.stark.common.image.adapter.glide.ImageAdapterGlide;
import org.galvalor.stark.openapi.AbstractImageStandard;

public final class ImageLoadFactory {
    private static final boolean DEBUG = false;
    public static final ImageLoadFactory INSTANCE = new ImageLoadFactory();
    private static String TAG = "ImageLoadFactory";
    private static Class<? extends AbstractImageStandard> imageLoader;

    private ImageLoadFactory() {
    }

    /**
     * A null class is ignored, so passing null cannot clear an earlier registration.
     */
    public final void putImageLoader(Class<? extends AbstractImageStandard> loaderClass) {
        if (loaderClass == null) {
            return;
        }

        imageLoader = loaderClass;
    }

    /**
     * Only the branch with nothing registered throws when Glide is absent; after a failed
     * newInstance the fallback result, which may be null, is returned as is.
     */
    public final AbstractImageStandard createImageLoader() {
        if (imageLoader == null) {
            AbstractImageStandard defaultLoader = this.createDefaultImageLoader();
            if (defaultLoader != null) {
                return defaultLoader;
            } else {
                throw new IllegalArgumentException("Please select the default picture frame");
            }
        } else {
            AbstractImageStandard loader;
            try {
                loader = imageLoader.newInstance();
            } catch (InstantiationException e) {
                return this.createDefaultImageLoader();
            } catch (IllegalAccessException e) {
                return this.createDefaultImageLoader();
            }

            return loader;
        }
    }

    public final AbstractImageStandard createDefaultImageLoader() {
        Class glideClass;
        try {
            // Glide is looked up by name, so the adapter is only built when that library is on the
            // classpath.
            glideClass = Class.forName("com.bumptech.glide.Glide");
        } catch (ClassNotFoundException e) {
            if (DEBUG) {
                Log.e(TAG, "#createDefaultImageLoader: Error " + e);
            }

            return null;
        }

        return glideClass != null ? new ImageAdapterGlide() : null;
    }
}
