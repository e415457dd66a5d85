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
    /**
     * Debug logging is switched off and the tag is empty.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = "";

    @Override
    public AnalyzeData analyzeAd(Bundle bundle, Object nativeAd) {
        // The session id is only used to decide whether to log a debug event below. When it is
        // missing, the analysis still runs.
        String mSessionId = bundle.getString("session_id_s");
        return analyzeAdmobAd(mSessionId, nativeAd);
    }

    /**
     * Analytic information
     */
    private AnalyzeData analyzeAdmobAd(String mSessionId, Object mNativeAppInstallAd) {
        // A null ad yields null rather than an empty AnalyzeData, so callers must handle null.
        if (mNativeAppInstallAd == null) {
            return null;
        }

        // The type code is "0" for content ads and "1" for app install ads. Any other NativeAd
        // subclass stays "NULL".
        String creative_type = "NULL";
        if (mNativeAppInstallAd instanceof NativeContentAd) {
            creative_type = "0";
        } else if (mNativeAppInstallAd instanceof NativeAppInstallAd) {
            creative_type = "1";
        }

        // findJsonField fills this with the field-name path to the matched JSON. Names are added
        // innermost first as the recursion unwinds, so a match at outer.inner gives
        // "inner|outer|".
        StringBuffer mAdmobKey = new StringBuffer();
        // The search starts at depth 1 and checks at most 20 fields per object. It recurses only
        // while the depth is below 5, so it reaches at most five object levels.
        JSONObject mJsonObject = findJsonField(mNativeAppInstallAd, 1,
                20, 5, mAdmobKey);
        boolean isAppInstall = mNativeAppInstallAd instanceof NativeAppInstallAd;
        AnalyzeData mAmbroseAd = collectAdmobInfo(mJsonObject, isAppInstall);

        // This event is logged before pkg is cleared below, so it carries the uncleared pkg value.
        // It is sent only when a session id exists and a matching field path was found.
        if (!TextUtils.isEmpty(mSessionId) && mAdmobKey.length() > 0) {
            AdEventsTracker.logStarkDebugEvent(mSessionId,
                    "U_K", "U_L", "false",
                    mAmbroseAd.advertiser, mAmbroseAd.pkg, mAdmobKey.toString());
        }

        // With no advertiser, the package is dropped as well. For app install ads, advertiser
        // already falls back to app_id, so this only changes content ads.
        if (TextUtils.isEmpty(mAmbroseAd.advertiser)) {
            mAmbroseAd.pkg = "";
        }

        mAmbroseAd.type = creative_type;
        return mAmbroseAd;
    }

    /**
     * Recursive Analysis Field
     */
    private JSONObject findJsonField(Object o, int deep, int limit, int limitDeep, StringBuffer mAdmobKey) {
        if (deep <= 0) {
            return null;
        }

        JSONObject obj = null;
        try {
            Field[] fs = o.getClass().getDeclaredFields();
            // Superclass fields are read only when the class itself declares none. Otherwise
            // inherited fields are never examined.
            if (fs.length == 0) {
                Class obClass = o.getClass().getSuperclass();
                if (obClass != null) {
                    fs = obClass.getDeclaredFields();
                }
            }

            int nums = 0;
            int ccount = fs.length;
            for (int i = 0; i < ccount; i++) {
                Field f = fs[i];
                // The counter includes fields that are skipped below, so only the first limit
                // declared fields are considered at all.
                if (++nums > limit) {
                    break;
                }

                try {
                    f.setAccessible(true);
                    Object info = f.get(o);
                    //Some system objects are not analyzed
                    if (info == null || (info instanceof Integer) || (info instanceof String) || (info instanceof Boolean) || (info instanceof Double)
                            || info instanceof Uri || info instanceof List || info instanceof Bundle || (info instanceof VideoController)) {
                        continue;
                    }
                    if (info instanceof JSONObject) {
                        JSONObject mJsonObject = (JSONObject) info;
                        if (mJsonObject.has("advertiser") || mJsonObject.has("app_id")) {
                            mAdmobKey.append(f.getName()).append("|");
                            return mJsonObject;
                        }
                    }
                    if (deep < limitDeep) {
                        obj = findJsonField(info, deep + 1, limit, limitDeep, mAdmobKey);
                    }
                    if (obj != null) {
                        mAdmobKey.append(f.getName()).append("|");
                        return obj;
                    }
                } catch (Exception e1) {
                }
            }
        } catch (Exception e2) {
        }
        return obj;
    }

    /**
     * This never returns null. Missing JSON or errors leave headline, pkg and advertiser as empty
     * strings.
     */
    private AnalyzeData collectAdmobInfo(JSONObject mJsonObject, boolean isAppInstall) {
        String headline = "";
        String advertiser = "";
        String app_id = "";
        AnalyzeData ambroseAd = new AnalyzeData();

        try {
            if (mJsonObject != null) {
                headline = mJsonObject.optString("headline");//Title information
                try {
                    advertiser = mJsonObject.optString("advertiser");//Analyze the advertiser information from the Json object
                    app_id = mJsonObject.optString("app_id");
                } catch (Throwable mThrowable) {
                }
            }
        } catch (Throwable ignore) {
        } finally {
            ambroseAd.headline = headline;
            ambroseAd.pkg = app_id;
            // For app install ads, an empty advertiser falls back to the app id.
            ambroseAd.advertiser = isAppInstall && TextUtils.isEmpty(advertiser) ? app_id : advertiser;
        }

        return ambroseAd;
    }
}
