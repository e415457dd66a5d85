/* Stand-in for a display.io ad provider (ad service, not rebuilt): a() loads its ad and answers on the main looper. */
package io.display.sdk;

import android.os.Handler;
import android.os.Looper;

public class a_2 {
    private io.display.sdk.d.b_2 listener;

    a_2() {
    }

    public void a(io.display.sdk.d.b_2 listener) {
        this.listener = listener;
    }

    public void a() throws io.display.sdk.c.b_2 {
        if (listener == null) {
            throw new io.display.sdk.c.b_2("no load listener");
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onLoaded(new io.display.sdk.a.a_2()));
    }
}
