/* Stand-in for display.io's ad load listener (ad service, not rebuilt). */
package io.display.sdk.d;

public interface b_2 {
    void onLoaded(io.display.sdk.a.a_2 ad);

    void onFailedToLoad();
}
