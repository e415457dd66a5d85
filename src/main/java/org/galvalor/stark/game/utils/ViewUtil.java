package org.galvalor.stark.game.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ViewUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Sets the view's visibility at once on the main thread; from any other thread, such as the
     * game's, the change is posted to the main thread.
     */
    public static void setVisibilityOnMain(final View view, final int visibility) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.setVisibility(visibility);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(visibility);
                }
            });
        }
    }
}
