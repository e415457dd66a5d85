package org.galvalor.stark.game.base;

/**
 * Called by LoadRetryStrategy when a failed load is due to be tried again.
 */
public interface IRetryLoadListener {
    void retryLoad();
}
