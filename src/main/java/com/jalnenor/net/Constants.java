/*
 * Holds string constants for the network package, including a nested group of cloud configuration
 * key names.
 */
package com.jalnenor.net;

public class Constants {

    public static final String BASE_URL = "";

    public static class CloudConstants {

        public static final String SYLATEC_GAMECENTER_VIDEO_LIST_TYPE = "";

        public static final String SYLATEC_GAMECENTER_BOX_TIMES = "";

        public static final String SYLATEC_GAMECENTER_ENTRY_INVITE_REPORT = "";

    }
}
