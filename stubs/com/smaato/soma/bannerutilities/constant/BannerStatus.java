/* Stand-in for Smaato's load status (ad service, not rebuilt). */
package com.smaato.soma.bannerutilities.constant;

public enum BannerStatus {
    ERROR, SUCCESS
}
