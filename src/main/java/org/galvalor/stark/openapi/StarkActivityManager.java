package org.galvalor.stark.openapi;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Activity manager for stark.<br/>
 */
public class StarkActivityManager {
    private static final boolean DEBUG = false;
    private static final String TAG = "";
    /**
     * A weak reference, so the stored Activity can still be garbage collected once it is gone.
     */
    private static WeakReference<Activity> weakReference;

    /**
     * Maintain actual activity once started.
     */
    public static void putActivity(Activity activity) {
        // Always replaces whatever was stored before.
        if (weakReference != null) {
            weakReference.clear();
        }
        weakReference = new WeakReference<Activity>(activity);
    }

    /**
     * Check if we should put this activity into cache or not.
     */
    public static void checkActivity(Activity activity) {
        // Replaces the stored Activity only when nothing is stored, it was collected, or its
        // hashCode differs; an equal hashCode keeps the existing entry.
        if (weakReference == null || weakReference.get() == null) {
            weakReference = new WeakReference<Activity>(activity);
        } else if (activity.hashCode() != weakReference.get().hashCode()) {
            weakReference.clear();
            weakReference = new WeakReference<Activity>(activity);
        }
    }

    /**
     * clear current activity. Activity can't be null.
     */
    public static void clearActivity(Activity activity) {
        // A null argument or an empty cache is ignored.
        if (weakReference == null || weakReference.get() == null || activity == null) {
            return;
        }
        // we use hashcode to double check if this activity should be removed from cache.
        if (activity.hashCode() == weakReference.get().hashCode()) {
            weakReference.clear();
        }
    }

    /**
     * Returns null when nothing is stored or the Activity was collected.
     */
    public static Activity getActivity() {
        if (weakReference != null && weakReference.get() != null) {
            return weakReference.get();
        } else {
            return null;
        }
    }
}
