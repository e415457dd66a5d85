/* Stand-in for Smaato's load answer (ad service, not rebuilt). */
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public interface ReceivedBannerInterface {
    BannerStatus getStatus();

    ErrorCode getErrorCode();
}
