/*
 * Keeps one process-wide map of tracking URLs waiting for a retry, keyed by URL, and one
 * background looper thread that delayed sends are posted to. Callers reach the single store
 * through Holder.getInstance, which creates it lazily under double-checked locking. TrackingSender
 * schedules each send here and reads and updates the map after every attempt.
 */
package org.galvalor.stark.core.task;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The tracking URLs waiting for a retry, in memory, and the thread their sends are scheduled on.
 */
public final class CacheStore {
    public static final Holder instance = new Holder();

    /**
     * getAll returns this map itself, so callers add and remove entries on it directly.
     */
    private final ConcurrentHashMap<String, RetryEntry> entries = new ConcurrentHashMap<>();
    private final Handler handler;

    public static final class Holder {
        /**
         * Volatile so that a thread skipping the lock in getInstance sees a fully built store.
         */
        private volatile CacheStore store;

        private Holder() {
        }

        public CacheStore getInstance(Context context) {
            if (store == null) {
                synchronized (CacheStore.class) {
                    if (store == null) {
                        store = new CacheStore();
                    }
                }
            }
            return store;
        }
    }

    private CacheStore() {
        // The thread must be started before its looper is read, since getLooper waits for the
        // running thread to prepare it.
        HandlerThread thread = new HandlerThread("Tracking_Retry");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public ConcurrentHashMap<String, RetryEntry> getAll() {
        return entries;
    }

    public void schedule(Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }
}
