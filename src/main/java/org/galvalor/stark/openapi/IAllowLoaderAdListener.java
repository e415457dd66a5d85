package org.galvalor.stark.openapi;

/**
 * The host's say on whether an ad may be loaded now.
 */
public interface IAllowLoaderAdListener {
    boolean isAllowLoaderAd(String unitId, String placementId, StarkAdType adType);
}
