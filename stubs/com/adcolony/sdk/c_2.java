/* Stand-in for AdColony's app options (ad service, not rebuilt): the consent string and flag. */
package com.adcolony.sdk;

public class c_2 {
    private String consentString;
    private boolean consent;

    public c_2 a(String consentString) {
        this.consentString = consentString;
        return this;
    }

    public c_2 a(boolean consent) {
        this.consent = consent;
        return this;
    }
}
