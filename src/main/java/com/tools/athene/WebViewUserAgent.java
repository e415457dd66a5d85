package com.tools.athene;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import core.web.DefaultUserAgent;

class WebViewUserAgent {

    private static final String TAG = "g";

    // user agent is fixed for a logical session
    private static String userAgent = null;

    /**
     * Built once and cached for the process. If the WebView cannot be created or its user agent is
     * empty, the default agent is cached instead, so a later call never retries.
     */
    static String getUserAgent(Context context) {
        if (userAgent == null) {
            try {
                WebView webview = new WebView(context);
                userAgent = webview.getSettings().getUserAgentString();
            } catch (Exception e) {
                Log.w(TAG, "getWebViewUserAgent - Error: cannot inject user agent");
            }

            if (TextUtils.isEmpty(userAgent)) {
                // User agent could not be found, setting a default one.
                userAgent = DefaultUserAgent.getDefault();
            }
        }

        return userAgent;
    }


}
