package com.game.plugin;

import android.content.Context;
import android.webkit.CookieManager;

import com.facebook.login.LoginManager;

/**
 * The local side of logout: the Facebook session and the login cookies go.
 */
public class LogoutHelper {

    public static void logout(Context context) {
        LoginManager.getInstance().logOut();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
