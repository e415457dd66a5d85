/* Stand-in for a display.io ad request (ad service, not rebuilt): a() answers with an ad provider on the main looper. */
package io.display.sdk;

import android.os.Handler;
import android.os.Looper;

public class b_2 {
    private io.display.sdk.d.c_2 listener;

    b_2() {
    }

    public void a(io.display.sdk.d.c_2 listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdReceived(new a_2());
            }
        });
    }
}
