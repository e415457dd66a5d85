/*
 * Builds a JSON list of promotion cards from semicolon-separated cloud-config strings and records
 * which of the listed packages are already installed. getSqcardInfo splits the package, title,
 * URL, icon and, in its second branch, referrer lists into parallel arrays indexed by package
 * position. It skips installed packages and entries with an empty field, then serialises the
 * remaining cards with the Gson instance that init creates, so init must run before getSqcardInfo.
 * init also registers a status collector and a cloud attribute listener that notifies the callback
 * set through setSqcardCloudInterListener. All state is static and shared between calls.
 */
package org.cylato.recommend.cloudv5;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import core.cloud.CloudManager;
import analytics.status.StatusCollectors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dorravio.library.CloudConfig;
import org.cylato.recommend.inter.SqcardCloudInter;
import org.cylato.recommend.model.CloudSqcardModel;

public class SqcardCloudV5 {
    /**
     * Raw semicolon-separated strings from the last getSqcardInfo call; each call overwrites them.
     */
    private static String referrerList;
    private static String titleList;
    private static String urlList;
    private static String iconList;

    /**
     * Parallel arrays sized to packageNames, so index i in titles, urls, referrers and icons
     * belongs to packageNames[i]; slots that no list entry reaches stay null.
     */
    private static String[] packageNames;
    private static String[] titles;
    private static String[] urls;
    private static String[] referrers;
    private static String[] icons;


    /**
     * Cards built by the last getSqcardInfo call and serialised as its result.
     */
    private static List<CloudSqcardModel> models;
    /**
     * Created in init; getSqcardInfo dereferences it, so calling that method before init throws
     * NullPointerException.
     */
    private static Gson gson;
    private static String TAG = "SqcardCloudV5";

    /**
     * May be null; the cloud update callback checks for that before notifying.
     */
    private static SqcardCloudInter listener;

    /**
     * Appends ';' after every name, e.g. {a, b} gives "a;b;" in HashSet iteration order, which is
     * not stable; an empty set gives an empty string.
     */
    public static String GetInstalledPackage() {
        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = installedPackages.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next());
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * Cleared at the start of getSqcardInfo and refilled by recordInstalledPackage, so it reflects
     * only the package list of the last call.
     */
    public static Set<String> installedPackages = new HashSet<>();

    public static int getPlayerIntervalTimes() {
        int playTime = GameCenterCloudHelper.INSTANCE.getInt("", 0);
        // Negative stored values are clamped to 0, e.g. -5 returns 0.
        return (playTime < 0) ? 0 : playTime;
    }
    public static String GetSqCardLabel() {
        return GameCenterCloudHelper.INSTANCE.getString("");
    }

    /**
     * Returns true and records the name when PackageManager resolves the package; a
     * NameNotFoundException leaves packageInfo null, so the method returns false and records
     * nothing.
     */
    private static boolean recordInstalledPackage(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            installedPackages.add(packageName);
            return true;
        } else {
            return false;
        }
    }

    public static int getSqcardEnable() {
        int enable = CloudConfig.getInt("", 0);
        Log.d(TAG, "enable:" + enable);
        return enable;
    }

    /**
     * Returns a JSON array of cards for configured packages that are not installed. For the one
     * favorite/game pair tested below, titles, URLs and icons are matched to packages by position;
     * for any other input every package shares the first URL and first referrer, and the URL is
     * completed with the package name and referrer.
     */
    public static String getSqcardInfo(Context context, String favorite, String game) {
        // Cleared first so packages recorded by an earlier call do not linger.
        installedPackages.clear();
        if ("com.sylatec.emo_down".equals(favorite) && ("1.6.1".equals(game) || "1.6.2".equals(game))) {
            packageNames = CloudConfig.getString("", "").split(";");
            titles = new String[packageNames.length];
            urls = new String[packageNames.length];
            icons = new String[packageNames.length];


            titleList = CloudConfig.getString("", "");
            if (!TextUtils.isEmpty(titleList)) {
                String[] tempTitles = titleList.split(";");

                // Both bounds are checked, so a longer list is truncated and a shorter one leaves
                // trailing slots null; e.g. three packages and "A;B" give titles {A, B, null}, and
                // the third package gets no card.
                for (int i = 0; i < tempTitles.length && i < titles.length; i++) {
                    titles[i] = tempTitles[i];
                }
            }

            urlList = CloudConfig.getString("", "");
            if (!TextUtils.isEmpty(urlList)) {
                String[] tempUrls = urlList.split(";");

                for (int i = 0; i < tempUrls.length && i < urls.length; i++) {
                    urls[i] = tempUrls[i];
                }
            }

            iconList = CloudConfig.getString("", "");
            if (!TextUtils.isEmpty(iconList)) {
                String[] tempIcons = iconList.split(";");
                for (int i = 0; i < tempIcons.length && i < icons.length; i++) {
                    icons[i] = tempIcons[i];
                }
            }

            models = new ArrayList<>();

            for (int i = 0; i < packageNames.length; i++) {
                // The check is short-circuited, so recordInstalledPackage runs for every index and
                // collects each installed package even when its other fields are empty; a card is
                // added only for an uninstalled package with non-empty title, URL and icon.
                if (!recordInstalledPackage(context, packageNames[i]) && !TextUtils.isEmpty(titles[i]) && !TextUtils.isEmpty(urls[i]) && !TextUtils.isEmpty(icons[i])) {
                    CloudSqcardModel sqcardInfoModel = new CloudSqcardModel(titles[i], urls[i], icons[i], packageNames[i]);
                    models.add(sqcardInfoModel);
                }
            }
        } else {
            packageNames = CloudConfig.getString("", "").split(";");
            titles = new String[packageNames.length];
            urls = new String[packageNames.length];
            referrers = new String[packageNames.length];
            icons = new String[packageNames.length];

            titleList = CloudConfig.getString("", "");
            if (!TextUtils.isEmpty(titleList)) {
                String[] tempTitles = titleList.split(";");

                for (int i = 0; i < tempTitles.length && i < titles.length; i++) {
                    titles[i] = tempTitles[i];
                }
            }

            urlList = CloudConfig.getString("", "");
            if (!TextUtils.isEmpty(urlList)) {
                String[] tempUrls = urlList.split(";");

                // Unlike titles and icons, every package receives the first URL entry, so the URL
                // list works as a single template.
                for (int i = 0; i < packageNames.length; i++) {
                    urls[i] = tempUrls[0];
                }
            }

            referrerList = CloudConfig.getString("", "");
            if (!TextUtils.isEmpty(referrerList)) {
                String[] tempReferrers = referrerList.split(";");

                // Every package receives the first referrer entry, in the same way as the URLs
                // above.
                for (int i = 0; i < packageNames.length; i++) {
                    referrers[i] = tempReferrers[0];
                }
            }

            iconList = CloudConfig.getString("", "");
            if (!TextUtils.isEmpty(iconList)) {
                String[] tempIcons = iconList.split(";");
                for (int i = 0; i < tempIcons.length && i < icons.length; i++) {
                    icons[i] = tempIcons[i];
                }
            }

            models = new ArrayList<>();

            for (int i = 0; i < packageNames.length; i++) {
                // This branch also requires a referrer, so with an empty referrer list no card is
                // produced.
                if (!recordInstalledPackage(context, packageNames[i]) && !TextUtils.isEmpty(titles[i]) && !TextUtils.isEmpty(urls[i]) && !TextUtils.isEmpty(icons[i]) && !TextUtils.isEmpty(referrers[i])) {

                    // Appends the package name right after the marker, e.g. with package p and
                    // referrer r, "...details?id=&referrer=utm_source%3D" becomes
                    // "...details?id=p&referrer=utm_source%3Dr".
                    if (urls[i].contains("details?id=")) {
                        // The completed URL is written back into the shared urls array.
                        urls[i] = urls[i].replace("details?id=", "details?id=" + packageNames[i]);
                    }
                    if (urls[i].contains("&referrer=utm_source%3D")) {
                        urls[i] = urls[i].replace("&referrer=utm_source%3D", "&referrer=utm_source%3D" + referrers[i]);
                    }

                    CloudSqcardModel sqcardInfoModel = new CloudSqcardModel(titles[i], urls[i], icons[i], packageNames[i]);

                    models.add(sqcardInfoModel);
                }
            }
        }
        // Because gson was built with HTML escaping disabled, characters such as '&' and '=' in
        // URLs stay literal in the JSON output.
        return gson.toJson(models);
    }


    /**
     * Registers a collector that reports the enable flag under "sqcard_enable_l", creates the Gson
     * used by getSqcardInfo, and subscribes to updates for "g_trade_game_app_v1".
     */
    public static void init(Context context) {
        CloudManager.registerStatusCollector(new StatusCollectors.StatusCollector() {
            @Override
            public void onCollectStatus(Bundle bundle, Context context) {
                bundle.putInt("sqcard_enable_l", CloudConfig.getInt("", 0));
            }
        });

        gson = new GsonBuilder().disableHtmlEscaping().create();

        CloudManager.registerCloudAttributeListener(new CloudManager.CloudAttributeListener() {
            @Override
            public void onCloudAttributeUpdated(String updateKey, Map<String, String> map) {
                Log.d(TAG, "onCloudAttributeUpdated() called with: s = [" + updateKey + "], map = [" + map + "] mlistener:" + listener);
                // The update key and map are only logged; the listener is just told true.
                if (null != listener) {
                    listener.getSqinfoState(true);
                }
            }
        }, "g_trade_game_app_v1");
    }

    /**
     * Replaces any earlier listener; passing null stops the update notifications.
     */
    public static void setSqcardCloudInterListener(SqcardCloudInter sqcardCloudInter) {
        listener = sqcardCloudInter;
    }
}
