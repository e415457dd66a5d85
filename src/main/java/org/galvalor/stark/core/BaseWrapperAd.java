/*
 * Base for wrapped ads, carrying a weight and an expiry check.
 */
package org.galvalor.stark.core;

public abstract class BaseWrapperAd {
    public int weight;
    public abstract boolean isExpired();
}
