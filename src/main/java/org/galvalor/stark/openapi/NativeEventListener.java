/*
 * Callbacks for a native ad's impression and its click.
 */
package org.galvalor.stark.openapi;

public interface NativeEventListener {
    void onAdImpressed();

    void onAdClicked();
}
