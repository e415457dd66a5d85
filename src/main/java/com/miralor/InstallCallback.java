package com.miralor;

/**
 * An update notification made by the host's NoxConfig.
 */
public interface InstallCallback {
}
