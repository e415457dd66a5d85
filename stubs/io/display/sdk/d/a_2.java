/* Stand-in for display.io's ad event listener (ad service, not rebuilt). */
package io.display.sdk.d;

public interface a_2 {
    void onShown(io.display.sdk.a.a_2 ad);

    void onClicked(io.display.sdk.a.a_2 ad);

    void onClosed(io.display.sdk.a.a_2 ad);

    void onFailedToShow(io.display.sdk.a.a_2 ad);

    void onAdCompleted(io.display.sdk.a.a_2 ad);
}
