/* Stand-in for the IronSource mediation SDK (an ad service, not rebuilt): called members only. */
package com.ironsource.mediationsdk.model;

/** The placement a rewarded video was shown in. */
public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public String toString() {
        return placementName;
    }
}
