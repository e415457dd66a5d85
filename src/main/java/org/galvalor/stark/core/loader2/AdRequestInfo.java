/*
 * Mutable per-request settings; a loader's applyLoadConfig may adjust them, and each
 * buildParameter copies them into an adapter request parameter.
 */
package org.galvalor.stark.core.loader2;

import org.galvalor.stark.openapi.NativeAdOptions;

public class AdRequestInfo {

    public String adPositionId;
    public String unitId;
    public String sessionId;
    public String strategyId;
    public String polarisStrategyId;
    public String strategyType;
    public int requestType;
    public boolean shouldPrepareBanner;
    public boolean shouldPrepareIcon;
    public long bestWaitingTime;
    public long timeout;
    /**
     * Starts at 1 and is copied unchanged into each built parameter's mRequestCount.
     */
    public int requestCount = 1;
    public String extraData;
    public int extraInt;
    public boolean isMuted;
    public NativeAdOptions.NativeAdContainerType nativeAdContainerType;
    public NativeAdOptions.NativeAdStyle nativeAdStyle;
}
