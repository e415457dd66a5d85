/*
 * Puts one click listener on a view and, recursively, on each of its descendants, so a tap
 * anywhere in an ad's layout reaches handleClick with the tapped view. Clearing walks the same
 * tree and sets the listener to null.
 */
package org.galvalor.stark.core.natives;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hands a click on an ad's view, or on any view inside it, to the ad.
 */
public class NativeClickHandler {
    private final Context context;

    public NativeClickHandler(Context context) {
        this.context = context;
    }

    public void setOnClickListener(View view, final ClickInterface clickInterface) {
        // A null view or callback is ignored without any error.
        if (view == null || clickInterface == null) {
            return;
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInterface.handleClick(v);
            }
        };
        apply(view, listener);
    }

    public void clearOnClickListener(View view) {
        if (view != null) {
            apply(view, null);
        }
    }

    private static void apply(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
        if (listener == null) {
            // Setting a listener makes a view clickable, and setting null does not undo that.
            // Clickable is turned off here so taps pass to parent views again.
            view.setClickable(false);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited at call time, so views added later get no listener.
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), listener);
            }
        }
    }
}
