/*
 * Builds an AnalyzeData record for a native ad. The headline and advertiser name come from the
 * ad's public getters. The package string and type code come from internal fields read through
 * getFieldInstanceInChain. analyzeFbAd reads an internal click URI and classifies it by prefix. It
 * then takes the package from an internal field, or else from a value parsed out of the URI by one
 * of the two parse helpers, or else from the URI itself. Any failure while reading those fields is
 * swallowed, so the record is still returned with whatever pkg and type had been set by then.
 */
package org.galvalor.stark.facebook.analyze;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.ads.NativeAd;

import java.util.HashSet;

import org.galvalor.stark.core.bodensee.AnalyzeData;
import org.galvalor.stark.core.bodensee.BaseAnalyze;

public class FacebookAnalyzeImpl extends BaseAnalyze {

    @Override
    public AnalyzeData analyzeAd(Bundle bundle, Object object) {
        // A non-NativeAd object makes the cast throw ClassCastException; a null object passes the
        // cast and yields null.
        return analyzeFbAd((NativeAd) object);
    }

    private AnalyzeData analyzeFbAd(NativeAd nativeAd) {
        if (nativeAd == null) return null;
        // These defaults survive when the URI is empty or starts with neither known prefix: pkg
        // stays "" and type stays "NULL".
        String pkg = "";
        String type = "NULL";
        try {
            Object object = getFieldInstanceInChain(nativeAd, "a");
            // The URI is read along a nested field path under the first internal object, so any
            // break in that chain lands in the catch below.
            String uri = (String) getFieldInstanceInChain(object, "a", "d", "uriString");
            if (!TextUtils.isEmpty(uri)) {
                String advertiser = "";
                if (uri.startsWith("fbad://open_link")) {
                    type = "0";
                    advertiser = parseFbContentAdAdvertiser(uri);
                    // An internal string field is preferred; the advertiser parsed from the URI is
                    // only a fallback used at the end.
                    pkg = (String) getFieldInstanceInChain(object, "i");
                } else if (uri.startsWith("fbad://store")) {
                    type = "1";
                    advertiser = parseFbInstallAdAdvertiser(uri);
                    Object o = getFieldInstanceInChain(object, "o");
                    // Only a HashSet value is used, and pkg becomes its toString text, for example
                    // "[x, y]".
                    if (o instanceof HashSet)
                        pkg = o.toString();
                }
                // Fallback order when no package was found: parsed advertiser, then the whole URI.
                if (TextUtils.isEmpty(pkg)) pkg = TextUtils.isEmpty(advertiser)? uri:advertiser;
            }
        } catch (Throwable t) {
        }
        AnalyzeData data = new AnalyzeData();
        data.headline = nativeAd.getAdHeadline();
        data.advertiser = nativeAd.getAdvertiserName();
        data.pkg = pkg;
        data.type = type;
        return data;
    }

    private String parseFbContentAdAdvertiser(String uri) {
        String pkg = "";
        if (!TextUtils.isEmpty(uri)) {
            try {
                // Keeps the text between the first encoded separator and the next "%2F". For
                // example, "p%3A%2F%2Fabc%2Fdef" gives "abc". Input with no separator gives "".
                String[] values = uri.split("%3A%2F%2F");
                if (values != null && values.length > 1) {
                    uri = values[1];
                    if (!TextUtils.isEmpty(uri)) {
                        values = uri.split("%2F");
                        if (values != null && values.length > 0) {
                            pkg = values[0];
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return pkg;
    }

    private String parseFbInstallAdAdvertiser(String uri) {
        String pkg = "";
        if (!TextUtils.isEmpty(uri)) {
            try {
                // Keeps what follows the first "=" in the part before the first "&". For example,
                // "s?id=abc&r=1" gives "abc". The text after a second "=" in that part is dropped.
                String[] values = uri.split("&");
                if (values != null && values.length > 0) {
                    uri = values[0];
                    if (!TextUtils.isEmpty(uri)) {
                        values = uri.split("=");
                        if (values != null && values.length > 1) {
                            pkg = values[1];
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return pkg;
    }
}
