/* Stand-in for display.io's consent kinds (ad service, not rebuilt). */
package io.display.sdk.b;

public enum b_2 {
    CONSENT_PERSONALIZED_ADS, CONSENT_NON_PERSONALIZED_ADS
}
