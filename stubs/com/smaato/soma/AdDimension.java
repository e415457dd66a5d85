/* Stand-in for Smaato's banner sizes (ad service, not rebuilt). */
package com.smaato.soma;

public enum AdDimension {
    MEDIUMRECTANGLE
}
