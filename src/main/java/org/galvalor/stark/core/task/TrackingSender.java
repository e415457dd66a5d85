/*
 * Sends each tracking URL of an ad with a plain GET and records the outcome so that failures can
 * be retried. sendBatch posts one task per URL to the CacheStore thread after the given delay, and
 * each task calls send, which runs the request on CoreExecutor's executor. On success the URL is
 * dropped from both the in-memory map and the RetryStore. On failure an entry is found or created,
 * saved, and asked to schedule its retry. After either outcome the callback is told the result.
 */
package org.galvalor.stark.core.task;

import android.content.Context;

import org.galvalor.stark.core.task.store.RetryStore;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends an ad's tracking URLs (GET) in the background. A URL that fails is kept, in memory and in
 * the database, and retried by its RetryEntry; one that succeeds is forgotten.
 */
public final class TrackingSender {
    public static final TrackingSender instance = new TrackingSender();

    private static final String TYPE_IMPRESSION = "imp";
    private static final String TYPE_CLICK = "click";

    /**
     * One client is shared by all sends, and a request gives up after 15 seconds without
     * connecting or without reading data.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /** Told of each URL's outcome. */
    public interface Callback {
        void onResult(String url, boolean success);
    }

    private TrackingSender() {
    }

    public static String impressionType() {
        return TYPE_IMPRESSION;
    }

    public static String clickType() {
        return TYPE_CLICK;
    }

    public static void sendTrackingUrl(ArrayList<String> urls, Context context, Callback callback, String type) {
        // Entry point with no delay: every URL is posted to the retry thread to run as soon as it
        // can.
        instance.sendBatch(urls, context, callback, type, 0);
    }

    /** Sends the URLs after delayMs. */
    public void sendBatch(ArrayList<String> urls, final Context context, final Callback callback, final String type, int delayMs) {
        // A null list or context sends nothing and never calls the callback.
        if (urls == null || context == null) {
            return;
        }
        // Each URL gets its own task, so with delayMs 500 and three URLs, all three are queued to
        // fire together 500 ms later.
        for (final String url : urls) {
            CacheStore.instance.getInstance(context).schedule(new Runnable() {
                @Override
                public void run() {
                    send(url, context, callback, type, 0);
                }
            }, delayMs);
        }
    }

    /** Sends one URL now; the delay has already passed. */
    public void send(final String url, final Context context, final Callback callback, final String type, long delayMs) {
        CoreExecutor.instance.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The GET blocks for up to the client's timeouts, so it runs on the executor and
                // not on the retry thread.
                boolean success = get(url);
                CacheStore cache = CacheStore.instance.getInstance(context);
                RetryStore store = RetryStore.instance.getInstance(context);
                if (success) {
                    cache.getAll().remove(url);
                    store.remove(url);
                } else {
                    // Reusing an existing entry keeps it, and its first-failure time, across
                    // repeated failures; only a first failure creates one stamped with the current
                    // time.
                    RetryEntry entry = cache.getAll().get(url);
                    if (entry == null) {
                        entry = new RetryEntry(url, type, System.currentTimeMillis());
                        cache.getAll().put(url, entry);
                    }
                    // The entry is written to the database before the retry is scheduled, so the
                    // URL is on record even if the process ends before the retry runs.
                    store.save(entry);
                    entry.scheduleRetry();
                }
                // The callback runs on the executor thread, after both stores have been updated.
                if (callback != null) {
                    callback.onResult(url, success);
                }
            }
        });
    }

    private boolean get(String url) {
        // Try-with-resources closes the response. A non-2xx status counts as failure, and so does
        // any exception, such as a malformed URL or a timeout.
        try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            return false;
        }
    }
}
