package org.galvalor.stark.game.core;

/**
 * Keys in the AD_GAME_FILE_NAME preferences file. Changing a key string loses values already
 * stored under it.
 */
public class SharePrefContent {
    /** file name */
    public static final String AD_GAME_FILE_NAME = "game_d_file";
    /** reward ad game Ad needed key */
    public static final String AD_GAME_TODAY_24_TIMESTAMP = "g_d_m_r_a_r_t_t_r_t_24_t";
    public static final String AD_GAME_RELOAD_BATCH_TIMES = "a_g_r_b_t";
    public static final String AD_GAME_RELOAD_PER_BATCH_INCLUDE_TIMES = "a_g_r_p_b_i_t";

    /** interstitial game ad key */
    public static final String AD_GAME_INTERSTITIAL_IMPRESS_INTERVAL_TIME_RECORD = "a_g_i_i_i_t_r";
    /** Banner game ad key */
    public static final String AD_GAME_BANNER_LOAD_INTERVAL_TIME_RECORD = "a_g_b_l_i_t_r";
    /**
     * Splash launch counter; MediationManager reads it with a default of 1.
     */
    public static final String AD_GAME_SPLASH_USER_INTER_GAME_RECORD = "a_g_s_u_i_g_r";


}
