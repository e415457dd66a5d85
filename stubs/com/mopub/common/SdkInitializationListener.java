/* Stand-in for MoPub's init listener (ad service, not rebuilt). */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
