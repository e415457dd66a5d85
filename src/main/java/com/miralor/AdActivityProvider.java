package com.miralor;

/**
 * An update dialog made by the host's NoxConfig.
 */
public interface AdActivityProvider {
}
