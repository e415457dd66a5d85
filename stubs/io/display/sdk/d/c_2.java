/* Stand-in for display.io's request listener (ad service, not rebuilt). */
package io.display.sdk.d;

public interface c_2 {
    void onAdReceived(io.display.sdk.a_2 provider);

    void onNoAds();
}
