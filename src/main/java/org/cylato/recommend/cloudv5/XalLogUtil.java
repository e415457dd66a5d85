/*
 * Logs promotion events and keeps per-package click times in shared preferences. LogEvent forwards
 * a bundle to CloudManager under a fixed event id. RecordClickTime stores the current time under a
 * key that clickKey builds from the package and a LabelSource ordinal. RefreshPreferencesKey
 * deletes stored click keys whose package and label source are absent from a given set. getLabel
 * maps a LabelSource name to that source's label.
 */
package org.cylato.recommend.cloudv5;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import core.cloud.CloudManager;
import analytics.event.EventConstants;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class XalLogUtil {


    /**
     * Bundle keys ending in _s carry strings and the one ending in _l a number; LogEvent reads the
     * string keys back for its log line.
     */
    public static final int XGAME_PROMOTE = 84039029;
    public static final String XGAME_PROMOTE_NAME_STRING = "name_s";
    public static final String XGAME_PROMOTE_TYPE_STRING = "type_s";
    public static final String XGAME_PROMOTE_TITLE_STRING = "title_s";
    public static final String XGAME_PROMOTE_GAME_LABEL_STRING = "game_label_s";
    public static final String XGAME_PROMOTE_INSTALL_NUM_INT = "install_num_l";
    public static final String XGAME_PROMOTE_TARGET_PKG_NAME_STRING = "target_pkg_name_s";

    public static final String PROMOTE_INSTALL_KEY = "install";
    public static final String PROMOTE_INSTALL_KEY_SPLITTER = "&";

    public static void LogEvent(Bundle bundle) {
        CloudManager.logEvent(EventConstants.EVENT_NAME, XGAME_PROMOTE, bundle);
        Log.e("GameCenter", "LogEvent___name:" + bundle.getString(XGAME_PROMOTE_NAME_STRING) + " "
                + "type:" + bundle.getString(XGAME_PROMOTE_TYPE_STRING) + "  "
                + "Title:" + bundle.getString(XGAME_PROMOTE_TITLE_STRING) + "  "
                + "packagename:" + bundle.getString(XGAME_PROMOTE_TARGET_PKG_NAME_STRING));
    }

    /**
     * type must be a LabelSource ordinal from 0 to 2; any other value makes clickKey throw
     * ArrayIndexOutOfBoundsException.
     */
    public static void RecordClickTime(String packageName, int type) {
        String key = clickKey(packageName, type);

        SharedPreferences.Editor editor = GameCenterCloudHelper.INSTANCE.getEditor();
        editor.putLong(key, System.currentTimeMillis());
        editor.apply();
        Log.d("GameCenter", "RecordClickTime() called with: packageName = [" + packageName + "], type = [" + type + "]");
    }

    /**
     * Deletes every stored key that starts with "install" and has no matching entry in list; keys
     * with any other prefix are left alone.
     */
    public static void RefreshPreferencesKey(Set<String> list) {
        Map<String, ?> preferences = GameCenterCloudHelper.INSTANCE.getPreferences().getAll();
        Set<String> preferenceKeys = preferences.keySet();
        Iterator<String> it = preferenceKeys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            // Keys without the "install" prefix are dropped from the candidate set, so they are
            // never deleted.
            if (!key.startsWith(PROMOTE_INSTALL_KEY)) {
                it.remove();
            }
        }

        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String nextPackage = iterator.next();
            // "<package>_<label source>" names the key RecordClickTime stored for that click.
            int split = nextPackage.lastIndexOf('_');
            // lastIndexOf keeps underscores inside the package, e.g. "com.a_b_SqCard" gives
            // package "com.a_b" and source SqCard. An entry without '_' makes substring throw, and
            // a suffix that is not a LabelSource name makes valueOf throw
            // IllegalArgumentException.
            String nextKey = clickKey(nextPackage.substring(0, split),
                    LabelSource.valueOf(nextPackage.substring(split + 1)).ordinal());
            preferenceKeys.remove(nextKey);
        }

        SharedPreferences.Editor editor = GameCenterCloudHelper.INSTANCE.getEditor();
        // Whatever is left is an "install" key with no entry in list, and only these keys are
        // removed.
        for (String key : preferenceKeys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Builds "install&<package>&<LabelSource name>&<suffix>", e.g. package p with type 1 gives
     * "install&p&SqCard&" followed by getLabelSuffix(1).
     */
    private static String clickKey(String packageName, int type) {
        return PROMOTE_INSTALL_KEY
                + PROMOTE_INSTALL_KEY_SPLITTER
                + packageName
                + PROMOTE_INSTALL_KEY_SPLITTER
                + LabelSource.values()[type].toString()
                + PROMOTE_INSTALL_KEY_SPLITTER
                + getLabelSuffix(type);
    }

    /**
     * Declaration order fixes the ordinals 0, 1 and 2 that callers pass as type, so reordering
     * changes every stored click key.
     */
    public enum LabelSource {
        GameCenter,
        SqCard,
        Splash
    }

    /**
     * Any i outside 0 to 2 falls through to the final return.
     */
    private static String getLabelSuffix(int i) {
        switch (i) {
            case 0:
                return "";
            case 1:
                return "";
            case 2:
                return "";
        }
        return "";
    }

    /**
     * A switch on a String throws NullPointerException for a null labelName; a name that is not a
     * LabelSource returns the default.
     */
    public static String getLabel(String labelName) {
        switch (labelName) {
            case "GameCenter":
                return "";

            case "Splash":
                return SplashCloudControl.getLabel();

            case "SqCard":
                return SqcardCloudV5.GetSqCardLabel();
        }
        return "";
    }
}
