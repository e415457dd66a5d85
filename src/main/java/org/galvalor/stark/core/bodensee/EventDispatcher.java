/*
 * Queues BaseAdEvent objects and reports them in arrival order on one background thread. enqueue
 * adds to a shared static queue and asks for a flush. The flushing flag stops a second drain from
 * being scheduled while one runs, and the single-thread executor runs drains one at a time.
 */
package org.galvalor.stark.core.bodensee;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.galvalor.stark.core.bodensee.report.BaseAdEvent;
import org.galvalor.stark.openapi.StarkEventsReporter;

public class EventDispatcher {
    private static LinkedBlockingQueue<BaseAdEvent> pendingEvents = new LinkedBlockingQueue<>();
    private static volatile boolean flushing = false;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void enqueue(final Context context, BaseAdEvent event) {
        // Until the reporter is initialized, events are dropped rather than queued.
        if (context == null || event == null || !StarkEventsReporter.hasInitReporter()) {
            return;
        }

        pendingEvents.offer(event);

        flushPending(context.getApplicationContext());
    }

    private static void flushPending(final Context context) {
        if (null == context || flushing) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // If the reporter is not ready at run time, the queue is left intact and flushing
                // stays false, so the next enqueue schedules another attempt.
                if (!StarkEventsReporter.hasInitReporter()){
                    return;
                }
                try {
                    flushing = true;
                    while (!pendingEvents.isEmpty()) {
                        // Only the single executor thread takes from the queue in this class, so
                        // once isEmpty is false, take finds an element without waiting.
                        BaseAdEvent event = pendingEvents.take();
                        event.report(appContext);
                    }
                } catch (Throwable e) {
                }
                // If report throws, the drain stops. Events still queued, or queued after the last
                // isEmpty check, start another flush.
                flushing = false;
                if (!pendingEvents.isEmpty()) {
                    flushPending(appContext);
                }
            }
        });
    }
}
