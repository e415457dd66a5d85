/*
 * Runs when a package broadcast arrives. It takes the package name from the intent's data and
 * finds every stored preference key that marks a click on that package. It logs one install event
 * for each key through XalLogUtil, then deletes those keys. The stored keys are the only state
 * involved, and deleting them means a later broadcast for the same package reports nothing more.
 */
package org.cylato.recommend.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import org.cylato.recommend.cloudv5.GameCenterCloudHelper;
import org.cylato.recommend.cloudv5.XalLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a recorded click on a promoted app into an install event once that app is installed.
 */
public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        SharedPreferences preferences = GameCenterCloudHelper.INSTANCE.getPreferences();
        // No package in the intent, or no preference store yet, means there is nothing to match.
        if (data == null || preferences == null) {
            return;
        }
        // For a URI such as package:com.example.app, this gives com.example.app.
        String packageName = data.getSchemeSpecificPart();
        // The prefix ends with the splitter, so clicks on com.example do not match keys for
        // com.example.app.
        String prefix = XalLogUtil.PROMOTE_INSTALL_KEY + XalLogUtil.PROMOTE_INSTALL_KEY_SPLITTER
                + packageName + XalLogUtil.PROMOTE_INSTALL_KEY_SPLITTER;
        // Keys are collected first and edited afterwards, so the map of all keys is never changed
        // while it is being walked.
        List<String> clicks = new ArrayList<>();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                clicks.add(key);
            }
        }
        if (clicks.isEmpty()) {
            return;
        }
        String title = packageName;
        try {
            PackageManager pm = context.getPackageManager();
            // If the package cannot be found, the title stays the package name.
            title = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : clicks) {
            // install&<package>&<label source>&<suffix>
            String source = key.split(XalLogUtil.PROMOTE_INSTALL_KEY_SPLITTER, -1)[2];
            Bundle bundle = new Bundle();
            bundle.putString(XalLogUtil.XGAME_PROMOTE_NAME_STRING, XalLogUtil.PROMOTE_INSTALL_KEY);
            bundle.putString(XalLogUtil.XGAME_PROMOTE_TYPE_STRING, source);
            bundle.putString(XalLogUtil.XGAME_PROMOTE_TITLE_STRING, title);
            bundle.putString(XalLogUtil.XGAME_PROMOTE_GAME_LABEL_STRING, XalLogUtil.getLabel(source));
            bundle.putString(XalLogUtil.XGAME_PROMOTE_TARGET_PKG_NAME_STRING, packageName);
            // Each stored click counts as one install. Two keys for the same package, for example
            // from different sources, log two events.
            bundle.putLong(XalLogUtil.XGAME_PROMOTE_INSTALL_NUM_INT, 1);
            XalLogUtil.LogEvent(bundle);
            editor.remove(key);
        }
        // A single asynchronous write covers every removed key.
        editor.apply();
    }
}
