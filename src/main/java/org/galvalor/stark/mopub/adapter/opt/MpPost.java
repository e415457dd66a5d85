package org.galvalor.stark.mopub.adapter.opt;

import android.os.Handler;
import android.os.Looper;

/**
 * Work a MoPub native ad has posted to the main looper; clearIfNeed drops what is still pending.
 */
public class MpPost {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void clearIfNeed() {
        handler.removeCallbacksAndMessages(null);
    }
}
