package org.dorravio.library;

import core.cloud.CloudManager;

/**
 * Typed reads of the cloud-config store. It keeps nothing of its own: each read asks CloudManager.
 */
public final class CloudConfig {

    public static final Attributes attributes = new Attributes();

    private CloudConfig() {
    }

    /** The stored value as an int; def when unset or not a number. */
    public static int getInt(String key, int def) {
        String value = CloudManager.getConfig(key, null);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static String getString(String key, String def) {
        return CloudManager.getConfig(key, def);
    }

    public static final class Attributes {
        private Attributes() {
        }

        public int getInt(String key, int def) {
            return CloudConfig.getInt(key, def);
        }

        public String getString(String key, String def) {
            return CloudConfig.getString(key, def);
        }
    }
}
