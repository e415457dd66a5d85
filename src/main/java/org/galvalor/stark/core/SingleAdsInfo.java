/*
 * Plain record for one ad to cache: class, placement, singleton type and cost.
 */
package org.galvalor.stark.core;

import org.galvalor.stark.common.Singleton;

public class SingleAdsInfo {
    public String sampleClassName;
    public String placementId;
    public Singleton.SingletonType singletonType;
    public int cost;

}
