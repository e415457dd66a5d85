package org.galvalor.stark.game.common;

import android.app.Application;
import android.content.Context;

/**
 * The host's application, kept by StarkGameAdSDK.initADSDK for the game layer.
 */
public class StarkContext {
    public static Context sContext;
    public static Application sApplication;
}
