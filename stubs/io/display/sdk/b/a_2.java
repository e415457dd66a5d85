/* Stand-in for display.io's consent store (ad service, not rebuilt): keeps the last consent given. */
package io.display.sdk.b;

import android.content.Context;

public class a_2 {
    private static b_2 consent;

    public a_2(Context context) {
    }

    public void a(b_2 consent, String regulation, long timestamp) {
        a_2.consent = consent;
    }
}
