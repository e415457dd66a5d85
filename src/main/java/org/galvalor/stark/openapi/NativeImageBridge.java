package org.galvalor.stark.openapi;

import java.util.ArrayList;

/**
 * Groups the callback interfaces used when loading and caching images.
 */
public class NativeImageBridge {
    /**
     * Outcome of a single image load or download; onFail carries the exception and a message.
     */
    public interface IResult<T> {
        void onSuccess(T t);

        void onFail(Exception e, String msg);
    }

    public interface ImageBridgeListener {

        /**
         * Called when all images have been cached and are ready, NativeImage s are
         * populated with the cached results.
         *
         * @param nativeImages populated with cached results
         * @see NativeImage#getDrawable()
         */
        void onImagesCached(ArrayList<NativeImage> nativeImages);

        /**
         * Called when one or more images failed to cache.
         */
        void onImagesFailedToCache();
    }
}
