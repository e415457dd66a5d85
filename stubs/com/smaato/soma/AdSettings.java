/* Stand-in for Smaato's ad settings (ad service, not rebuilt): publisher, ad space and size of a request. */
package com.smaato.soma;

public class AdSettings {
    private long publisherId;
    private long adspaceId;
    private AdDimension adDimension;

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }

    /** A request needs both ids; Smaato answers an unknown publisher or ad space otherwise. */
    public boolean isComplete() {
        return publisherId > 0 && adspaceId > 0;
    }
}
