/* Stand-in for display.io's SDK error (ad service, not rebuilt). */
package io.display.sdk.c;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
