/* Stand-in for a loaded display.io ad (ad service, not rebuilt): w_() tells it can show; b(context) plays shown, then closed. */
package io.display.sdk.a;

import android.content.Context;

public class a_2 {
    private io.display.sdk.d.a_2 eventListener;
    private boolean shown;

    public boolean w_() {
        return !shown;
    }

    public void a(io.display.sdk.d.a_2 listener) {
        eventListener = listener;
    }

    public void b(Context context) {
        if (shown) {
            return;
        }
        shown = true;
        if (eventListener != null) {
            eventListener.onShown(this);
            eventListener.onClosed(this);
        }
    }
}
