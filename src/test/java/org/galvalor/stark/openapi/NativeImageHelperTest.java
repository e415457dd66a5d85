package org.galvalor.stark.openapi;

import static com.sylatec.example.HostTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeImageHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String imageUrl(String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getAbsolutePath();
    }

    /** Ad images are pre-cached and loaded through the default (Glide) image adapter. */
    @Test
    public void imagesArePreCachedAndLoadedThroughGlide() throws IOException {
        final String url = imageUrl("icon.png");
        // The anonymous listeners can only add to a final collection, and a null entry stands for
        // the failure callback.
        final List<ArrayList<NativeImage>> cached = new ArrayList<>();
        NativeImageHelper.preCacheImages(app, new ArrayList<>(Collections.singletonList(url)),
                new NativeImageBridge.ImageBridgeListener() {
                    @Override
                    public void onImagesCached(ArrayList<NativeImage> nativeImages) {
                        cached.add(nativeImages);
                    }

                    @Override
                    public void onImagesFailedToCache() {
                        cached.add(null);
                    }
                });
        final List<Bitmap> loaded = new ArrayList<>();
        NativeImageHelper.loadImage(app, url, new NativeImageBridge.IResult<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                loaded.add(bitmap);
            }

            @Override
            public void onFail(Exception e, String msg) {
                loaded.add(null);
            }
        });
        // The loop stops as soon as both callbacks have arrived, or after 250 rounds, whichever
        // comes first.
        for (int i = 0; i < 250 && (cached.isEmpty() || loaded.isEmpty()); i++) {
            idleFor(20);
        }
        // Exactly one cache callback must have arrived, and it must be the success callback.
        assertEquals(1, cached.size());
        assertNotNull(cached.get(0));
        // The cached NativeImage keeps the URL it was requested with.
        assertEquals(url, cached.get(0).get(0).getUrl());
        assertNotNull(loaded.get(0));
    }

    @Test
    public void aMissingImageFailsTheCache() {
        final List<Boolean> failed = new ArrayList<>();
        // This path does not exist, so caching must end in onImagesFailedToCache.
        NativeImageHelper.preCacheImages(app, new ArrayList<>(Collections.singletonList("file:///no/such.png")),
                new NativeImageBridge.ImageBridgeListener() {
                    @Override
                    public void onImagesCached(ArrayList<NativeImage> nativeImages) {
                        failed.add(false);
                    }

                    @Override
                    public void onImagesFailedToCache() {
                        failed.add(true);
                    }
                });
        for (int i = 0; i < 250 && failed.isEmpty(); i++) {
            idleFor(20);
        }
        // If no callback arrived within the 250 rounds, get(0) throws and fails the test.
        assertTrue(failed.get(0));
    }
}
