/*
 * Offers two null checks that fail in different ways. checkNotNull returns its argument, so it can
 * wrap an assignment. NoThrow.checkNotNull returns a flag that the caller must test.
 */
package org.galvalor.stark.common;

import android.util.Log;

/**
 * Argument checks: checkNotNull throws on null; NoThrow logs and answers false instead.
 */
public final class Preconditions {
    private static final String TAG = "Stark.Preconditions";

    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            // Thrown with no message, so only the stack trace shows where the null came from.
            throw new NullPointerException();
        }
        return reference;
    }

    public static final class NoThrow {
        private NoThrow() {
        }

        public static boolean checkNotNull(Object reference, String message) {
            if (reference == null) {
                Log.w(TAG, message);
                return false;
            }
            return true;
        }
    }
}
