/*
 * Polls its tracked views on the main looper every CHECK_INTERVAL_MS while any remain. For each
 * view, the first check that finds it at or above its ad's minimum percentage stores a start time
 * in visibleSince. A later check where the time since then reaches the ad's minimum records the
 * impression and drops the view, and any check below the percentage clears the start time. addView
 * starts the polling and clear stops it; the scheduled flag, shared with the posted Runnable,
 * keeps at most one check pending.
 */
package org.galvalor.stark.core.natives.impression;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches ad views on the main thread: a view that shows at least its ad's minimum percentage for
 * at least its minimum time records the ad's impression, once.
 */
public class ImpressionTracker {
    /**
     * Time is only measured at checks, so with a 1000 ms minimum a view first seen at the check
     * near 200 ms is recorded at the check near 1200 ms.
     */
    private static final long CHECK_INTERVAL_MS = 100;

    private final View rootView;
    /**
     * Weak keys: a view no longer held elsewhere can drop out of both maps without clear being
     * called.
     */
    private final Map<View, ImpressionInterface> trackedViews = new WeakHashMap<>();
    private final Map<View, Long> visibleSince = new WeakHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scheduled;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // Reset before checking so that the schedule() call at the end of checkViews can post
            // again.
            scheduled = false;
            checkViews();
        }
    };

    public ImpressionTracker(View rootView) {
        this.rootView = rootView;
    }

    public void addView(View view, ImpressionInterface impression) {
        if (view == null || impression == null) {
            return;
        }
        trackedViews.put(view, impression);
        // Adding a view again restarts its visible time from the next check.
        visibleSince.remove(view);
        schedule();
    }

    public void clear() {
        trackedViews.clear();
        visibleSince.clear();
        handler.removeCallbacks(check);
        scheduled = false;
    }

    private void schedule() {
        if (!scheduled) {
            scheduled = true;
            handler.postDelayed(check, CHECK_INTERVAL_MS);
        }
    }

    private void checkViews() {
        long now = SystemClock.uptimeMillis();
        Iterator<Map.Entry<View, ImpressionInterface>> it = trackedViews.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<View, ImpressionInterface> entry = it.next();
            View view = entry.getKey();
            ImpressionInterface impression = entry.getValue();
            if (impression.isImpressionRecorded()) {
                // An impression already recorded by other means is dropped without a second
                // recordImpression call.
                it.remove();
                continue;
            }
            if (visiblePercent(view) < impression.getImpressionMinPercentageViewed()) {
                visibleSince.remove(view);
                continue;
            }
            Long since = visibleSince.get(view);
            if (since == null) {
                visibleSince.put(view, now);
                since = now;
            }
            // Example: start 500, now 1600, minimum 1000; 1100 >= 1000, so the impression is
            // recorded.
            if (now - since >= impression.getImpressionMinTimeViewed()) {
                impression.recordImpression(view);
                impression.setImpressionRecorded();
                it.remove();
            }
        }
        // Polling stops once nothing is tracked; the next addView starts it again.
        if (!trackedViews.isEmpty()) {
            schedule();
        }
    }

    private int visiblePercent(View view) {
        if (view == null || !view.isShown() || rootView == null || rootView.getWindowToken() == null) {
            return 0;
        }
        long area = (long) view.getWidth() * view.getHeight();
        Rect rect = new Rect();
        if (area <= 0 || !view.getGlobalVisibleRect(rect)) {
            return 0;
        }
        // Example: a 200x100 view with a 200x50 visible rect gives 100*10000/20000 = 50. The long
        // math keeps large areas from overflowing, and the division rounds down.
        return (int) (100L * rect.width() * rect.height() / area);
    }
}
