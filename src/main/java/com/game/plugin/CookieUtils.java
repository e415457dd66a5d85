package com.game.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Puts a login's cookies into the WebView's cookie store for a domain.
 */
public class CookieUtils {

    // Attributes of a Set-Cookie header; they are not cookies of their own.
    private static final Set<String> ATTRIBUTES = new HashSet<>(Arrays.asList(
            "path", "domain", "expires", "max-age", "secure", "httponly", "samesite"));

    /**
     * cookies is one or more "name=value" pairs joined with ";", as whole Set-Cookie headers may
     * be: "a=1; Path=/; HttpOnly;b=2" sets a=1 and b=2 for the domain.
     */
    public static void setCookies(Context context, String domain, String cookies) {
        if (TextUtils.isEmpty(cookies)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        for (String part : cookies.split(";")) {
            String cookie = part.trim();
            int equals = cookie.indexOf('=');
            if (equals <= 0 || ATTRIBUTES.contains(cookie.substring(0, equals).trim().toLowerCase(Locale.ENGLISH))) {
                continue;
            }
            cookieManager.setCookie(domain, cookie);
        }
        cookieManager.flush();
    }
}
