/*
 * Stand-in for the maker's user-agent helper (not served by any registry): the VM's http.agent,
 * else a plain Android agent string.
 */
package core.web;

import android.os.Build;
import android.text.TextUtils;

public final class DefaultUserAgent {
    private DefaultUserAgent() {
    }

    public static String getDefault() {
        String agent = System.getProperty("http.agent");
        return TextUtils.isEmpty(agent) ? "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ")" : agent;
    }
}
