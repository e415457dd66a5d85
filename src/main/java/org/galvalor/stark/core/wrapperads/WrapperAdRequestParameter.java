/*
 * Request parameters for wrapper ads, with the same fields as interstitial requests.
 */
package org.galvalor.stark.core.wrapperads;

import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;

public class WrapperAdRequestParameter extends InterstitialRequestParameter {

}
