/* Stand-in for Smaato's ad view base (ad service, not rebuilt): holds the request settings. */
package com.smaato.soma;

import android.content.Context;
import android.widget.FrameLayout;

public class BaseView extends FrameLayout {
    private final AdSettings adSettings = new AdSettings();

    public BaseView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }
}
