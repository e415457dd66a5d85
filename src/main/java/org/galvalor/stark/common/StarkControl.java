/*
 * Holds one process-wide listener that can veto ad loads. isStarkEnable asks it per slot, ad unit
 * and ad type, and allows loading when no listener is set.
 */
package org.galvalor.stark.common;

import org.galvalor.stark.openapi.IAllowLoaderAdListener;
import org.galvalor.stark.openapi.StarkAdType;

public class StarkControl {

    private StarkControl() {}

    private static IAllowLoaderAdListener mIAllowLoaderAdListener = null;

    /**
     * Only the first non-null listener is kept and later calls are ignored. Passing null leaves
     * the slot open for a later listener.
     */
    public static void setAllowLoaderAdListener(IAllowLoaderAdListener allowLoaderAdListener) {
        if (null == mIAllowLoaderAdListener) {
            mIAllowLoaderAdListener = allowLoaderAdListener;
        }
    }

    public static IAllowLoaderAdListener shouldIAllowLoaderAd() {
        return mIAllowLoaderAdListener;
    }

    public static boolean isStarkEnable(String starkSlotID, String adUnitId, StarkAdType adType) {
        boolean allowed = true;
        if (shouldIAllowLoaderAd() != null) {
            // The field is read twice here, but the setter never resets it to null, so the second
            // read returns the same non-null listener.
            allowed = shouldIAllowLoaderAd().isAllowLoaderAd(starkSlotID, adUnitId, adType);
        }
        return allowed;
    }
}
