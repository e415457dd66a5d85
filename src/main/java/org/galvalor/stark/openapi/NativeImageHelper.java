package org.galvalor.stark.openapi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import java.util.ArrayList;

import org.galvalor.stark.common.Preconditions;
import org.galvalor.stark.common.image.ImageLoadFactory;

/**
 * Static entry point over the image loader registered through init. Every call silently does
 * nothing when the factory returns no loader.
 */
public class NativeImageHelper {

    /**
     * Registers the loader class that later createImageLoader calls obtain from ImageLoadFactory.
     */
    public static void init(Class<? extends AbstractImageStandard> clazz) {
        ImageLoadFactory.INSTANCE.putImageLoader(clazz);
    }

    /**
     * Pre-cache all images through the registered image loader.
     *
     * @param context             Android context
     * @param imageUrls           list of image URLs to cache
     * @param imageBridgeListener listener for precaching success/failure
     */
    public static void preCacheImages(@NonNull final Context context,
                                      @NonNull final ArrayList<String> imageUrls,
                                      @NonNull final NativeImageBridge.ImageBridgeListener imageBridgeListener) {
        // With no loader, the listener is never called, neither for success nor for failure.
        AbstractImageStandard imageLoader = ImageLoadFactory.INSTANCE.createImageLoader();
        if (null != imageLoader) {
            imageLoader.preLoadImage(context, imageUrls, imageBridgeListener);
        }
    }

    public static void loadImage(@NonNull final ImageView imageView, @NonNull NativeImage nativeImage) {
        loadImage(imageView, nativeImage, null, null, null);
    }

    public static void loadImage(@NonNull final ImageView imageView, @NonNull NativeImage nativeImage,
                                 @Nullable final Drawable placeholderDrawable,
                                 @Nullable final Drawable errorDrawable,
                                 @Nullable final NativeImageBridge.IResult result) {
        // These checks return false instead of throwing; nothing is loaded and the result callback
        // is not notified.
        if (!Preconditions.NoThrow.checkNotNull(imageView, "Cannot load image into null ImageView")) {
            return;
        }

        if (!Preconditions.NoThrow.checkNotNull(nativeImage, "Cannot load image into null nativeImage")) {
            return;
        }
        // An already populated drawable is shown directly. The loader is skipped, the placeholder
        // and error drawables are unused, and the result callback is not invoked.
        if (null != nativeImage && nativeImage.getDrawable() != null) {
            imageView.setImageDrawable(nativeImage.getDrawable());
            return;
        }
        // Otherwise the image is loaded by its URL.
        loadImage(imageView, nativeImage.getUrl(), placeholderDrawable, errorDrawable, result);
    }

    /**
     * Populates the specified {@code ImageView} with the image; if the image has not been loaded,
     * uses the specified placeholder drawable.
     *
     * @param imageView           to fill
     * @param imageUrl            which is an identifier for an image
     * @param placeholderDrawable optional drawable to use when above image is not available
     */
    public static void loadImage(@NonNull final ImageView imageView, @NonNull final String imageUrl,
                                 @Nullable final Drawable placeholderDrawable, @Nullable final Drawable errorDrawable) {
        loadImage(imageView, imageUrl, placeholderDrawable, errorDrawable, null);
    }

    /**
     * Populates the specified {@code ImageView} with the image; if the image has not been loaded,
     * uses the specified placeholder drawable.
     *
     * @param imageView           to fill
     * @param imageUrl            which is an identifier for an image
     * @param placeholderDrawable optional drawable to use when above image is not available
     */
    public static void loadImage(@NonNull final ImageView imageView, @NonNull final String imageUrl,
                                 @Nullable final Drawable placeholderDrawable, @Nullable final Drawable errorDrawable,
                                 @Nullable final NativeImageBridge.IResult result) {
        // A null view ends the call without touching any drawable or the result callback.
        if (!Preconditions.NoThrow.checkNotNull(imageView, "Cannot load image into null ImageView")) {
            return;
        }
        // A null URL shows the error drawable; when none is given this sets a null drawable. The
        // result callback is not notified.
        if (!Preconditions.NoThrow.checkNotNull(imageUrl, "Cannot load image with null url")) {
            imageView.setImageDrawable(errorDrawable);
            return;
        }

        AbstractImageStandard imageLoader = ImageLoadFactory.INSTANCE.createImageLoader();
        // The loader receives the application context rather than the view's own context.
        if (null != imageView.getContext() && null != imageLoader) {
            imageLoader.loadImage(imageView.getContext().getApplicationContext(), imageUrl, imageView, placeholderDrawable, errorDrawable, result);
        }
    }

    public static void loadImage(@NonNull final ImageView imageView, @NonNull final String imageUrl) {
        loadImage(imageView, imageUrl, null, null, null);
    }

    public static void loadImage(@NonNull final ImageView imageView, @NonNull final String imageUrl, @Nullable final NativeImageBridge.IResult result) {
        loadImage(imageView, imageUrl, null, null, result);
    }

    public static void loadImage(@NonNull final ImageView imageView, @NonNull final String imageUrl, @Nullable final Drawable placeholderDrawable) {
        loadImage(imageView, imageUrl, placeholderDrawable, null, null);
    }

    public static void loadImage(@NonNull final ImageView imageView, @NonNull final String imageUrl,
                                 @Nullable final Drawable placeholderDrawable,
                                 @Nullable final NativeImageBridge.IResult result) {
        loadImage(imageView, imageUrl, placeholderDrawable, null, result);
    }

    /**
     * Variant without a target view; only the result callback receives the outcome.
     */
    public static void loadImage(@NonNull final Context context, @NonNull final String imageUrl, @Nullable final NativeImageBridge.IResult result) {
        AbstractImageStandard imageLoader = ImageLoadFactory.INSTANCE.createImageLoader();
        if (null != imageLoader) {
            imageLoader.loadImage(context, imageUrl, result);
        }
    }

    /**
     * load local resource
     */
    public static void loadLocalImage(@NonNull final Context context, @NonNull Integer resourceId, ImageView imageView) {
        AbstractImageStandard imageLoader = ImageLoadFactory.INSTANCE.createImageLoader();
        if (null != imageLoader) {
            imageLoader.loadLocalResource(context, resourceId, imageView);
        }

    }

    /**
     * Fetches the URL without binding it to any view; the outcome arrives only through the result
     * callback.
     */
    public static void downloadOnly(@NonNull final Context context, @NonNull final String url, NativeImageBridge.IResult result) {
        AbstractImageStandard imageLoader = ImageLoadFactory.INSTANCE.createImageLoader();
        if (null != imageLoader) {
            imageLoader.downloadOnly(context, url, result);
        }
    }
}
