/* Stand-in for MoPub's consent holder (ad service, not rebuilt). */
package com.mopub.common.privacy;

public class PersonalInfoManager {
    private volatile boolean consent;

    public boolean canCollectPersonalInformation() {
        return consent;
    }

    public void grantConsent() {
        consent = true;
    }

    public void revokeConsent() {
        consent = false;
    }
}
