package com.tools.athene;

import java.io.Serializable;

/**
 * One click-out: the ad's session and package, the URL to resolve, the market (or deep-link) URL
 * and how to jump. Travels to the jump activity as a Serializable extra.
 */
public class AdCampaign implements Serializable {
    public String sessionId;
    /**
     * 1 asks the API server for the final URL, 4 opens the market URL (a deep link), others open
     * the resolved URL.
     */
    public int jumpType;
    private String adId;
    private String packageName;
    private String title;
    private String description;
    private String iconUrl;
    private Integer appIconSize;
    private long timeout;
    private String[] impressionTrackings;
    private int contentType;
    private String[] clickTrackings;
    private String extra;
    private String url;
    private String marketUrl;
    private String source;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setAppIconSize(Integer appIconSize) {
        this.appIconSize = appIconSize;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setImpressionTrackings(String[] impressionTrackings) {
        this.impressionTrackings = impressionTrackings;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setClickTrackings(String[] clickTrackings) {
        this.clickTrackings = clickTrackings;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMarketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getJumpType() {
        return jumpType;
    }

    /**
     * The jump type, read by the Athena adapter as the click's action (4 = deep link).
     */
    public int getAction() {
        return jumpType;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public String getExtraInfo() {
        return extra;
    }
}
