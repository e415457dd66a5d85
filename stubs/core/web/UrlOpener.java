/*
 * Stand-in for the maker's URL opener (not served by any registry): opens a URL with ACTION_VIEW
 * in a new task, and builds a package's market URL.
 */
package core.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class UrlOpener {
    private UrlOpener() {
    }

    public static boolean openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String buildMarketUrl(String packageName) {
        return TextUtils.isEmpty(packageName) ? "" : "market://details?id=" + packageName;
    }
}
