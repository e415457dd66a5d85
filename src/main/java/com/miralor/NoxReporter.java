package com.miralor;

/**
 * Reports the update's steps for the host.
 */
public interface NoxReporter {
}
