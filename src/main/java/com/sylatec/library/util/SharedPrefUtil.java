/*
 * Keeps a first-visit flag for the main page in a preferences file named after the app package,
 * using the context held by CloudManager.
 */
package com.sylatec.library.util;

import android.content.Context;
import android.text.TextUtils;

import core.cloud.CloudManager;

import org.homeplanet.prefs.SpUtils;

public class SharedPrefUtil {
    private static String preferencesName = "";

    /**
     * The name is built once and cached, so later calls ignore their context argument.
     */
    public static String PREFERENCES_NAME(Context context) {
        if(TextUtils.isEmpty(preferencesName)) {
            preferencesName = context.getPackageName() + "_xmachbird";
        }
        return preferencesName;
    }

    public static boolean isFirstEnterMainPage() {
        Context context = CloudManager.getContext();
        // Reads true until enterMainPage has stored false.
        return SpUtils.getBoolean(context, PREFERENCES_NAME(context), "i_f_e_m_p", true);
    }

    public static void enterMainPage() {
        Context context = CloudManager.getContext();
        SpUtils.putBoolean(context, PREFERENCES_NAME(context), "i_f_e_m_p", false);
    }
}
