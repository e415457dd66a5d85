/* Stand-in for StartApp's video listener (ad service, not rebuilt). */
package com.startapp.android.publish.adsCommon;

public interface VideoListener {
    void onVideoCompleted();
}
