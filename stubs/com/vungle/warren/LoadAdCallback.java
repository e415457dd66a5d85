/*
 * Stand-in for the Vungle SDK (not served by any registry): load results.
 */
package com.vungle.warren;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, Throwable throwable);
}
