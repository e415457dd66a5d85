/*
 * Holds one load outcome: the chosen placement, its error code and a fallback error code.
 */
package org.galvalor.stark.core.loader2;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.strategy.model.AdPlacementInfo;

public class AdLoadResult {
    public AdPlacementInfo placement;
    public AdErrorCode errorCode;
    public AdErrorCode fallbackErrorCode;
}
