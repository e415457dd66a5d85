/*
 * Process-wide hub that forwards Activity lifecycle callbacks to listeners registered under string
 * tags, and remembers the latest resumed or initialized Activity. The SDK's own lifecycle entry
 * points call the matching method here, and that method hands the Activity to every registered
 * listener. Listeners live in a ConcurrentHashMap, so they can be added or removed from another
 * thread or inside a callback without a ConcurrentModificationException. Dispatch order follows
 * map iteration, not registration order.
 */
package org.galvalor.stark.openapi;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.galvalor.stark.common.LifecycleListener;

public class StarkLifecycleManager implements LifecycleListener {
    private static final String TAG = "Stark.LifecycleManager";
    public static final boolean DEBUG = false;

    /**
     * Created lazily by getInstance; once it exists, the Context passed to later calls is ignored.
     */
    private static StarkLifecycleManager INSTANCE;

    @NonNull
    private final ConcurrentHashMap<String, LifecycleListener> mLifecycleListeners = new ConcurrentHashMap<>();

    @NonNull
    private WeakReference<Activity> mMainActivity;

    /**
     * The Context is neither stored nor used, so the singleton holds no Context reference.
     */
    private StarkLifecycleManager(Context context) {

    }

    @NonNull
    public static synchronized StarkLifecycleManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new StarkLifecycleManager(context);
        }

        return INSTANCE;
    }

    /**
     * A null activity leaves the current reference in place, so the last non-null Activity stays
     * recorded until it is collected.
     */
    public void updateMainActivity(@Nullable Activity activity) {
        if (activity != null) {
            if (mMainActivity != null) {
                mMainActivity.clear();
            }
            mMainActivity = new WeakReference<>(activity);
        }
    }

    /**
     * Returns null both when no Activity was ever recorded and when the recorded one has been
     * garbage-collected.
     */
    public Activity getMainActivity() {
        if (mMainActivity != null) {
            Activity activity = mMainActivity.get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    public void addLifecycleListener(@Nullable String tag, @Nullable LifecycleListener listener) {
        if (listener == null || TextUtils.isEmpty(tag)) {
            return;
        }
        // The first listener registered under a tag wins; a later one with the same tag is ignored
        // until that tag is removed.
        if (!mLifecycleListeners.containsKey(tag)) {
            mLifecycleListeners.put(tag, listener);
        }
    }

    public void removeLifecycleListener(@Nullable String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (mLifecycleListeners.containsKey(tag)) {
            // Removes every entry whose key equals the tag through the entry iterator. An empty,
            // null or unregistered tag leaves the map unchanged.
            Iterator<Map.Entry<String, LifecycleListener>> iterator = mLifecycleListeners.entrySet().iterator();
            while (iterator.hasNext()) {
                if (TextUtils.equals(iterator.next().getKey(), tag)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onCreate(@NonNull Activity activity) {
        for (Map.Entry<String, LifecycleListener> entry : mLifecycleListeners.entrySet()) {
            LifecycleListener listener = entry.getValue();
            if (listener != null) {
                listener.onCreate(activity);
            }
        }
    }

    @Override
    public void onStart(@NonNull Activity activity) {
        for (Map.Entry<String, LifecycleListener> entry : mLifecycleListeners.entrySet()) {
            LifecycleListener listener = entry.getValue();
            if (listener != null) {
                listener.onStart(activity);
            }
        }
    }

    @Override
    public void onPause(@NonNull Activity activity) {
        for (Map.Entry<String, LifecycleListener> entry : mLifecycleListeners.entrySet()) {
            LifecycleListener listener = entry.getValue();
            if (listener != null) {
                listener.onPause(activity);
            }
        }
    }

    @Override
    public void onResume(@NonNull Activity activity) {
        for (Map.Entry<String, LifecycleListener> entry : mLifecycleListeners.entrySet()) {
            LifecycleListener listener = entry.getValue();
            if (listener != null) {
                listener.onResume(activity);
            }
        }
        // Runs after the listeners, so during their onResume callbacks getMainActivity still
        // returns the previously recorded Activity.
        updateMainActivity(activity);
    }

    @Override
    public void onRestart(@NonNull Activity activity) {
        for (Map.Entry<String, LifecycleListener> entry : mLifecycleListeners.entrySet()) {
            LifecycleListener listener = entry.getValue();
            if (listener != null) {
                listener.onRestart(activity);
            }
        }
    }

    @Override
    public void onStop(@NonNull Activity activity) {
        for (Map.Entry<String, LifecycleListener> entry : mLifecycleListeners.entrySet()) {
            LifecycleListener listener = entry.getValue();
            if (listener != null) {
                listener.onStop(activity);
            }
        }
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
        for (Map.Entry<String, LifecycleListener> entry : mLifecycleListeners.entrySet()) {
            LifecycleListener listener = entry.getValue();
            if (listener != null) {
                listener.onDestroy(activity);
            }
        }
    }

    @Override
    public void onBackPressed(@NonNull Activity activity) {
        for (Map.Entry<String, LifecycleListener> entry : mLifecycleListeners.entrySet()) {
            LifecycleListener listener = entry.getValue();
            if (listener != null) {
                listener.onBackPressed(activity);
            }
        }
    }
}
