/*
 * Collects a placement's offers as an ordered list of echelons, each a list of AdOffer, with the
 * metadata the caches and StrategyManager check. Validity has two levels: some non-null offer must
 * exist, and for the time-bound form the strategy must also be no older than interval ms. Several
 * setters and getters are aliases over one field. The error field is written directly by
 * StrategyManager on failure.
 */
package org.galvalor.stark.core.strategy.model;

import org.galvalor.stark.core.loader.ResCode;

import java.util.ArrayList;
import java.util.List;

/**
 * A placement's strategy: its echelons of offers, where it came from (strategy type), when it was
 * made and how long it stays good (interval), or the error that stands in its place.
 */
public class AdPlacementInfo {
    public static final String TYPE_OFFLINE = "-1";
    public static final String TYPE_SOURCE_TAGS = "0";
    public static final String TYPE_MEMORY = "1";
    public static final String TYPE_DATABASE = "2";
    public static final String TYPE_SERVER = "3";

    private final String positionId;
    private String sessionId;
    private String strategyType;
    private long createdTimeInMS;
    private long interval;
    private String strategyId;
    private String polarisStrategyId;
    /**
     * Final and handed out as is by all three getters, so callers read and change this same list.
     */
    private final List<List<AdOffer>> echelons = new ArrayList<>();

    public ResCode error;

    public AdPlacementInfo(String positionId) {
        this.positionId = positionId;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setRequestId(String requestId) {
        this.sessionId = requestId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setTrigger(String trigger) {
        this.strategyType = trigger;
    }

    public void setDataType(String dataType) {
        this.strategyType = dataType;
    }

    public String getStrategyType() {
        return strategyType;
    }

    public void setUpdateTime(long updateTime) {
        this.createdTimeInMS = updateTime;
    }

    public void setCreatedTimeInMS(long createdTimeInMS) {
        this.createdTimeInMS = createdTimeInMS;
    }

    public long getCreatedTimeInMS() {
        return createdTimeInMS;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }

    public String getPolarisStrategyId() {
        return polarisStrategyId;
    }

    public void setPolarisStrategyId(String polarisStrategyId) {
        this.polarisStrategyId = polarisStrategyId;
    }

    public void addAdOffers(List<AdOffer> offers) {
        // Both methods add the given list as one echelon, without copying; a null list is allowed
        // and is skipped by isValid().
        echelons.add(offers);
    }

    public void addEchelon(List<AdOffer> offers) {
        echelons.add(offers);
    }

    public List<List<AdOffer>> getGroups() {
        return echelons;
    }

    public List<List<AdOffer>> getEchelons() {
        return echelons;
    }

    public List<List<AdOffer>> getAllChannelOffers() {
        return echelons;
    }

    /** At least one offer to load. */
    public boolean isValid() {
        for (List<AdOffer> echelon : echelons) {
            if (echelon == null) continue;
            for (AdOffer offer : echelon) {
                // Example: [[null], [offer]] is valid; [] and [[null]] are not.
                if (offer != null) return true;
            }
        }
        return false;
    }

    /** Offers to load, and the strategy not older than its interval. */
    public boolean isValid(String requestId) {
        // Example: a strategy created 5000 ms ago with interval 60000 is valid; with interval 0,
        // only one made in the same millisecond passes.
        return isValid() && System.currentTimeMillis() - createdTimeInMS <= interval;
    }

    /** With anyAge, offers to load; else as isValid(String). */
    public boolean isValid(boolean anyAge) {
        // OfferManager passes true so that cached offers of any age are accepted.
        return anyAge ? isValid() : isValid(sessionId);
    }
}
