/*
 * Adds nothing to the native request parameter; interstitial requests reuse its fields and its
 * toString.
 */
package org.galvalor.stark.core.interstitial;

import org.galvalor.stark.core.natives.NativeRequestParameter;

public class InterstitialRequestParameter extends NativeRequestParameter {

    @Override
    public String toString() {
        return super.toString();
    }
}
