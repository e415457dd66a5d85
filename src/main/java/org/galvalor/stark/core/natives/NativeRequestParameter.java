/*
 * Native ad request settings added to BaseAdParameter: the container type and the ad style, which
 * defaults to a card.
 */
package org.galvalor.stark.core.natives;

import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.openapi.NativeAdOptions;

public class NativeRequestParameter extends BaseAdParameter {

    /**
     * Stays UN_KNOW until the caller assigns a container type.
     */
    public NativeAdOptions.NativeAdContainerType mNativeAdContainerType = NativeAdOptions.NativeAdContainerType.UN_KNOW;

    public NativeAdOptions.NativeAdStyle mNativeAdStyle = NativeAdOptions.NativeAdStyle.NATIVE_CARD;

    /** if {mNativeAdStyle} == NativeAdStyle.NATIVE_BANNER */
    public boolean isNativeBannerStyle() {
        return NativeAdOptions.NativeAdStyle.NATIVE_BANNER == mNativeAdStyle;
    }

    @Override
    public String toString() {
        // shouldPrepareIcon and shouldPrepareBanner are inherited from BaseAdParameter and
        // appended after its own dump.
        return super.toString() + "\n NativeAdContainerType =" + mNativeAdContainerType +
                "\n mNativeAdStyle =" + mNativeAdStyle +
                "\n shouldPrepareIcon =" + shouldPrepareIcon +
                "\n shouldPrepareBanner =" + shouldPrepareBanner;
    }
}
