package com.sylatec.example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Starts the example host and waits for what its ads do, letting the SDK's background work and
 * the main looper run in turn.
 */
public final class HostTestSupport {
    private HostTestSupport() {
    }

    public static ExampleActivity startHost() {
        return Robolectric.buildActivity(ExampleActivity.class).setup().get();
    }

    /** Runs the main looper until the host has noted event, or fails after 10 s. */
    public static void await(ExampleActivity host, String event) {
        long end = System.currentTimeMillis() + 10000;
        while (!host.events.contains(event)) {
            if (System.currentTimeMillis() > end) {
                fail("no \"" + event + "\" in " + host.events);
            }
            idleFor(20);
        }
    }

    /** Sleeps ms, then runs what the main looper has. */
    public static void idleFor(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls load once a second until ready holds, or fails after 10 s: under the Stark mediation the
     * layer's loaders share the Facebook source, whose load interval (the cloud value "1", in seconds)
     * lets one load a second through.
     */
    public static void loadUntil(String what, Runnable load, BooleanSupplier ready) {
        awaitThat(what, () -> {
            if (!ready.getAsBoolean()) {
                load.run();
                for (int i = 0; i < 55 && !ready.getAsBoolean(); i++) {
                    idleFor(20);
                }
            }
            return ready.getAsBoolean();
        });
    }

    /** Runs the main looper until condition holds, or fails after 10 s. */
    public static void awaitThat(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what);
            }
            idleFor(20);
        }
    }
}
