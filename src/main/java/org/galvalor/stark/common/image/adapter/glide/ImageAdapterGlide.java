/*
 * Implements the image-loading contract on top of Glide, with each override passing its arguments
 * straight to a public static helper. Every network load decodes to a bitmap with animation turned
 * off, high priority, center cropping and source-data disk caching, and is bound to the
 * application context. Results reach callers through IResult or ImageBridgeListener callbacks
 * rather than return values. The batch preload keeps shared counters across all of its requests so
 * that it reports exactly one outcome.
 */
package org.galvalor.stark.common.image.adapter.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.galvalor.stark.openapi.AbstractImageStandard;
import org.galvalor.stark.openapi.NativeImage;
import org.galvalor.stark.openapi.NativeImageBridge.IResult;
import org.galvalor.stark.openapi.NativeImageBridge.ImageBridgeListener;

public class ImageAdapterGlide extends AbstractImageStandard {

    /**
     * The overrides add no logic of their own, so any behaviour change belongs in the static
     * helpers below.
     */
    @Override
    public void preLoadImage(Context context, ArrayList<String> imageUrl, ImageBridgeListener imageBridgeListener) {
        glidePreLoadImage(context, imageUrl, imageBridgeListener);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, Drawable defaultImage, Drawable errorImage, IResult<Bitmap> loadMonitor) {
        glideLoadImage(context, url, imageView, defaultImage, errorImage, loadMonitor);
    }

    @Override
    public void loadImage(Context context, String url, IResult<Bitmap> loadMonitor) {
        glideLoadImage(context, url, loadMonitor);
    }

    @Override
    public void downloadOnly(Context context, String source, IResult<File> loadMonitor) {
        glideDownloadOnly(context, source, loadMonitor);
    }

    @Override
    public void loadLocalResource(Context context, Integer resId, ImageView imageView) {
        glideLoadResourceId(context, resId, imageView);
    }

    /**
     * Reports the batch through one listener call: onImagesCached with every decoded image, or
     * onImagesFailedToCache. Nothing at all is reported when the context, list or listener is null
     * or the list is empty.
     */
    public static void glidePreLoadImage(final Context context, ArrayList<String> imageUrl, final ImageBridgeListener imageBridgeListener) {
        if (context == null || imageUrl == null || imageUrl.isEmpty() || imageBridgeListener == null) {
            return;
        }
        // Counts the requests still outstanding. With three URLs it starts at 3, each success or
        // failure takes one off, and the callback that brings it to 0 decides whether
        // onImagesCached runs.
        final AtomicInteger atomic = new AtomicInteger(imageUrl.size());
        final AtomicBoolean failedToCache = new AtomicBoolean(false);
        // Images are added as their loads complete, so the list follows completion order rather
        // than the order of imageUrl.
        final ArrayList<NativeImage> imageContainers = new ArrayList<>();
        for (final String imageLoadUrl : imageUrl) {
            // Pre-load images one by one
            if (TextUtils.isEmpty(imageLoadUrl)) {
                failedToCache.set(true);
                imageBridgeListener.onImagesFailedToCache();
                return;
            } else {
                SimpleTarget<Bitmap> bt = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        NativeImage nativeImage = new NativeImage(imageLoadUrl, new BitmapDrawable(context.getResources(), resource));
                        imageContainers.add(nativeImage);
                        // A success that brings the count to 0 stays silent if any earlier request
                        // failed, so onImagesCached only runs when every URL loaded.
                        if (atomic.decrementAndGet() == 0) {
                            if (!failedToCache.get()) {
                                imageBridgeListener.onImagesCached(imageContainers);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // getAndSet returns the old value, so only the first failure sees false
                        // and calls onImagesFailedToCache. With three URLs and two failures, the
                        // listener hears about failure exactly once.
                        boolean previous = failedToCache.getAndSet(true);
                        atomic.decrementAndGet();
                        if (!previous) {
                            imageBridgeListener.onImagesFailedToCache();
                        }
                    }
                };
                // The application context ties the request to the application's lifetime rather
                // than to a single screen.
                Glide.with(context.getApplicationContext())
                        .load(imageLoadUrl)
                        .asBitmap()
                        .dontAnimate()
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .centerCrop()
                        .into(bt);
            }
        }
    }

    /**
     * Loads one URL as a bitmap without a view. The result goes to onSuccess, and a failure goes
     * to onFail together with the URL, so the monitor can tell which request failed.
     */
    public static void glideLoadImage(final Context context, final String url, final IResult<Bitmap> loadMonitor) {
        if (context == null) {
            return;
        }
        SimpleTarget<Bitmap> bt = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                loadMonitor.onSuccess(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                loadMonitor.onFail(e, url);
            }
        };
        Glide.with(context.getApplicationContext())
                .load(url)
                .asBitmap()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .priority(Priority.HIGH)
                .centerCrop()
                .into(bt);
    }

    /**
     * Shows the image in imageView, with defaultImage while loading and errorImage on failure, and
     * then notifies loadMonitor. The call returns without loading when the view or the context is
     * null.
     */
    public static void glideLoadImage(final Context context, final String url, ImageView imageView, Drawable defaultImage, Drawable errorImage, final IResult<Bitmap> loadMonitor) {
        if (imageView == null || context == null) {
            return;
        }
        // Held weakly so the pending request does not keep the monitor reachable. If it has been
        // collected, the view is still updated but no callback is made.
        final WeakReference<IResult<Bitmap>> weakReference = new WeakReference<>(loadMonitor);
        Glide.with(context.getApplicationContext())
                .load(url)
                .asBitmap()
                .placeholder(defaultImage)
                .error(errorImage)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .priority(Priority.HIGH)
                .centerCrop()
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The super call puts the bitmap into the view before the monitor is told
                        // it succeeded.
                        super.onResourceReady(resource, glideAnimation);
                        if (weakReference.get() != null) {
                            weakReference.get().onSuccess(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        if (weakReference.get() != null) {
                            weakReference.get().onFail(e, url);
                        }
                    }
                });
    }

    /**
     * Fetches the source into Glide's file cache without decoding it, and hands back the File. The
     * monitor is optional here, since both callbacks check it for null.
     */
    public static void glideDownloadOnly(final Context context, final String url, final IResult<File> loadMonitor) {
        Glide.with(context.getApplicationContext())
                .load(url)
                .downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        if (loadMonitor != null) {
                            loadMonitor.onSuccess(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        if (loadMonitor != null) {
                            loadMonitor.onFail(e, url);
                        }
                    }
                });
    }

    /**
     * Loads a local drawable resource without using the memory cache.
     *
     * @param context   context
     * @param resId     Drawable resId
     * @param imageView need to display imageView
     */
    public static void glideLoadResourceId(Context context, Integer resId, ImageView imageView) {
        // Unlike the other helpers, this one passes the given context to Glide directly and does
        // not switch to the application context.
        Glide.with(context).load(resId).skipMemoryCache(true).dontAnimate().into(imageView);
    }
}
