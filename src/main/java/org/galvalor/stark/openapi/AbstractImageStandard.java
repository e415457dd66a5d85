/*
 * The base class a host extends to supply image loading. It covers preloading a list of URLs,
 * loading into an ImageView with placeholder and error drawables, loading a bitmap or downloading
 * a file with a result callback, and showing a local resource. It holds no state of its own.
 */
package org.galvalor.stark.openapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * An image loader the SDK's images go through; NativeImageHelper.init names the one to use.
 */
public abstract class AbstractImageStandard {

    public AbstractImageStandard() {
    }

    public abstract void preLoadImage(Context context, ArrayList<String> imageUrl, NativeImageBridge.ImageBridgeListener imageBridgeListener);

    public abstract void loadImage(Context context, String url, ImageView imageView, Drawable defaultImage, Drawable errorImage, NativeImageBridge.IResult<Bitmap> loadMonitor);

    public abstract void loadImage(Context context, String url, NativeImageBridge.IResult<Bitmap> loadMonitor);

    public abstract void downloadOnly(Context context, String source, NativeImageBridge.IResult<File> loadMonitor);

    public abstract void loadLocalResource(Context context, Integer resId, ImageView imageView);
}
