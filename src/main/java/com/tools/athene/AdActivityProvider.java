package com.tools.athene;

import android.app.Activity;

/**
 * Names the activity that AdJumpHandler.openActivity starts for a click.
 */
public class AdActivityProvider {

    public static Class<? extends Activity> getActivityClass() {
        return AdJumpActivity.class;
    }
}
