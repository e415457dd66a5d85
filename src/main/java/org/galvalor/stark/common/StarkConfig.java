/*
 * Compile-time SDK constants: debug and config switches, the version string and two native-view
 * ids.
 */
package org.galvalor.stark.common;

public class StarkConfig {
    public static final boolean DEBUG = false;
    public final static boolean ALEX_CONFIG = true;
    public static final String SDK_VERSION = "2.1.8-game-16";
    public static final String ID_NATIVE_VIEW = "9002";
    public static final String ID_GOOGLE_NATIVE_VIEW = "8002";
}
