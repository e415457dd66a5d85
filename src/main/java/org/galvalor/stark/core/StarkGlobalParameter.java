/*
 * Process-wide static holder for the context and Application used by the SDK. The context setter
 * stores only the application context.
 */
package org.galvalor.stark.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

/**
 * Stark global parameter.
 */

public class StarkGlobalParameter {
    @SuppressLint("StaticFieldLeak")
    public static Context sContext;
    public static Application sApplication;

    public static Context getStarkContext(){
        return sContext;
    }

    /**
     * A null argument leaves any earlier context in place. Passing an Activity stores that
     * Activity's application context.
     */
    public static void setStarkContext(Context context){
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static void setStarkApplication(Application application) {
        sApplication = application;
    }

}
