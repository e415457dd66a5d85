/*
 * Pulls creative details out of an AdMob native ad by walking its private fields with reflection
 * until it finds a JSONObject that has an "advertiser" or "app_id" key. analyzeAd reads the
 * session id from the bundle. findJsonField does the search and records the chain of field names
 * that led to the match. collectAdmobInfo copies the headline, advertiser and app id into an
 * AnalyzeData. When both a session id and a match exist, the result is also sent to
 * AdEventsTracker as a debug event.
 */
package org.galvalor.stark.admob.analyze;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.galvalor.stark.core.bodensee.AdEventsTracker;
import org.galvalor.stark.core.bodensee.AnalyzeData;
import org.galvalor.stark.core.bodensee.BaseAnalyze;

/**
 * Get the creative information and log it for developer analysis
 */
public class AdmobAnalyzeImpl extends BaseAnalyze {
    private static final boolean DEBUG = false;
    private static final String TAG = "";

    @Override
    public AnalyzeData analyzeAd(Bundle bundle, Object nativeAd) {
        String sessionId = bundle.getString("session_id_s");
        return analyzeAdmobAd(sessionId, nativeAd);
    }

    /**
     * Analytic information
     */
    private AnalyzeData analyzeAdmobAd(String sessionId, Object nativeAd) {
        // A null ad yields null rather than an empty AnalyzeData; every other path returns a
        // filled object.
        if (nativeAd == null) {
            return null;
        }

        // Type code is "0" for a content ad, "1" for an app-install ad, and "NULL" for any other
        // object.
        String creative_type = "NULL";
        if (nativeAd instanceof NativeContentAd) {
            creative_type = "0";
        } else if (nativeAd instanceof NativeAppInstallAd) {
            creative_type = "1";
        }

        StringBuffer admobKey = new StringBuffer();
        // The search starts at depth 1, checks at most 20 fields per object and recurses only
        // while depth is below 5, so objects up to five levels down are inspected.
        JSONObject jsonObject = findJsonField(nativeAd, 1,
                20, 5, admobKey);
        boolean isAppInstall = nativeAd instanceof NativeAppInstallAd;
        AnalyzeData mAmbroseAd = collectAdmobInfo(jsonObject, isAppInstall);

        // Logged only when a session id exists and the search found a match. This runs before the
        // pkg reset below, so the logged package is the raw app_id.
        if (!TextUtils.isEmpty(sessionId) && admobKey.length() > 0) {
            AdEventsTracker.logStarkDebugEvent(sessionId,
                    "U_K", "U_L", "false",
                    mAmbroseAd.advertiser, mAmbroseAd.pkg, admobKey.toString());
        }

        // The package is kept only when an advertiser is known. Example: a content ad whose JSON
        // has app_id but no advertiser ends with advertiser and pkg both empty, while an
        // app-install ad already got advertiser set to that app_id and keeps pkg.
        if (TextUtils.isEmpty(mAmbroseAd.advertiser)) {
            mAmbroseAd.pkg = "";
        }

        mAmbroseAd.type = creative_type;
        return mAmbroseAd;
    }

    /**
     * Recursive Analysis Field
     */
    private JSONObject findJsonField(Object o, int deep, int limit, int limitDeep, StringBuffer admobKey) {
        // Depth guard; the only shown caller starts at 1, so this only stops calls made with a
        // non-positive depth.
        if (deep <= 0) {
            return null;
        }

        JSONObject obj = null;
        try {
            Field[] fs = o.getClass().getDeclaredFields();
            // Falls back one level to the superclass only when the runtime class declares no
            // fields at all; otherwise inherited fields are not scanned.
            if (fs.length == 0) {
                Class superclass = o.getClass().getSuperclass();
                if (superclass != null) {
                    fs = superclass.getDeclaredFields();
                }
            }

            int nums = 0;
            int fieldCount = fs.length;
            for (int i = 0; i < fieldCount; i++) {
                Field f = fs[i];
                // The counter is raised before the check, so the first limit fields are scanned
                // and field limit+1 ends the loop.
                if (++nums > limit) {
                    break;
                }

                // The per-field try lets one unreadable field be skipped without abandoning the
                // rest of the object.
                try {
                    f.setAccessible(true);
                    Object info = f.get(o);
                    //Some system objects are not analyzed
                    if (info == null || (info instanceof Integer) || (info instanceof String) || (info instanceof Boolean) || (info instanceof Double)
                            || info instanceof Uri || info instanceof List || info instanceof Bundle || (info instanceof VideoController)) {
                        continue;
                    }
                    if (info instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) info;
                        if (jsonObject.has("advertiser") || jsonObject.has("app_id")) {
                            // A match held directly in this field; its name starts the key path.
                            admobKey.append(f.getName()).append("|");
                            return jsonObject;
                        }
                    }
                    // At depth limitDeep the fields are still tested for a matching JSONObject but
                    // are not descended into.
                    if (deep < limitDeep) {
                        obj = findJsonField(info, deep + 1, limit, limitDeep, admobKey);
                    }
                    if (obj != null) {
                        // Names are appended innermost first as the recursion unwinds. A match in
                        // field b of the object held by field a yields "b|a|".
                        admobKey.append(f.getName()).append("|");
                        return obj;
                    }
                } catch (Exception e1) {
                }
            }
        } catch (Exception e2) {
        }
        // Reached only without a match, so this is null.
        return obj;
    }

    /**
     * optString returns an empty string for a missing key, and a null JSONObject leaves all three
     * values empty. The finally block fills the result even if reading throws. For app-install ads
     * an empty advertiser falls back to app_id.
     */
    private AnalyzeData collectAdmobInfo(JSONObject jsonObject, boolean isAppInstall) {
        String headline = "";
        String advertiser = "";
        String app_id = "";
        AnalyzeData ambroseAd = new AnalyzeData();

        try {
            if (jsonObject != null) {
                headline = jsonObject.optString("headline");//Title information
                try {
                    advertiser = jsonObject.optString("advertiser");//Analyze the advertiser information from the Json object
                    app_id = jsonObject.optString("app_id");
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignore) {
        } finally {
            ambroseAd.headline = headline;
            ambroseAd.pkg = app_id;
            ambroseAd.advertiser = isAppInstall && TextUtils.isEmpty(advertiser) ? app_id : advertiser;
        }

        return ambroseAd;
    }
}
