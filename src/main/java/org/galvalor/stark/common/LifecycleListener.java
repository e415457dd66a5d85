/*
 * Declares eight callbacks: seven activity lifecycle events plus back presses, each given a
 * non-null activity. An implementer must supply every one, or extend BaseLifecycleListener to get
 * empty defaults.
 */
package org.galvalor.stark.common;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * Hears the host activity's lifecycle, as forwarded through StarkSDK.
 */
public interface LifecycleListener {
    void onCreate(@NonNull Activity activity);

    void onStart(@NonNull Activity activity);

    void onPause(@NonNull Activity activity);

    void onResume(@NonNull Activity activity);

    void onRestart(@NonNull Activity activity);

    void onStop(@NonNull Activity activity);

    void onDestroy(@NonNull Activity activity);

    void onBackPressed(@NonNull Activity activity);
}
