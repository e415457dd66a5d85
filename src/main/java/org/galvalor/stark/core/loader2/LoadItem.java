package org.galvalor.stark.core.loader2;

import org.galvalor.stark.core.strategy.model.AdOffer;

/**
 * 一个 AdOffer 标准处理单元
 *   1：同组序内 offer 的优先级
 *              -- int priority
 *   2：offer 对应的广告位 Id
 *              -- String placementId
 */
public class LoadItem {
    public AdOffer adInfo;
    /**
     * Copied from adInfo.getPriority() when the item is built.
     */
    public int priority;    //offer的优先级
    public String placementId; // 对应的 广告位 Id
}
