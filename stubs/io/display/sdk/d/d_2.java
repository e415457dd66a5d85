/* Stand-in for display.io's init listener (ad service, not rebuilt). */
package io.display.sdk.d;

public interface d_2 {
    void onInit();

    void onInitError(String message);
}
