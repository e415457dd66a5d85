/*
 * Request parameters for reward ads, with the same fields as interstitial requests.
 */
package org.galvalor.stark.core.reward;

import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;

public class RewardRequestParameter extends InterstitialRequestParameter {
}
