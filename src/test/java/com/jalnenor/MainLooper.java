package com.jalnenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the paused main looper while answers from the stand-in servers arrive on other threads. */
public final class MainLooper {
    private MainLooper() {
    }

    /** Steps the main looper's clock 100 ms at a time until done holds (at most 30 s of its time). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            step();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** About 15 s of main-looper time, over 1.5 s or more of real time. */
    public static void idleAwhile() throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            step();
        }
    }

    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(10);
    }
}
