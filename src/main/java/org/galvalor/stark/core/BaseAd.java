/*
 * Abstract base for a loaded ad. It carries the ad's request parameter, expiry, ids and weight,
 * plus sets of impression and click tracker URLs. Subclasses decide when the ad is expired and
 * whether it is valid.
 */
package org.galvalor.stark.core;

import java.util.HashSet;
import java.util.Set;

/**
 * ad model which delegates from original AD.
 */

public abstract class BaseAd<Parmeter extends BaseAdParameter> {
    
    public Parmeter mBaseAdParameter;
    public Long mExpireTime;
    public String mAdId;
    public String SessionId;
    public String sampleClassName;
    public int weight;

    public String sourceTag;

    public Long mTimestamp;

    /**
     * Trackers are held in sets, so adding the same URL twice keeps a single entry.
     */
    public Set<String> mImpressionTrackers = new HashSet<>();
    public Set<String> mClickTrackers = new HashSet<>();

    public abstract boolean isExpired();

    public abstract boolean isValidAd();

    public void addImpressionTracker (String url) {
        mImpressionTrackers.add(url);
    }
    public void addClickTracker (String url) {
        mClickTrackers.add(url);
    }

    public int getWeight() {
        return weight;
    }
}
