package com.tools.athene;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Follows a campaign URL's HTTP redirects by hand, off the main thread, until a market URL or a
 * page that does not redirect. Results reach the callback on the main thread: onSuccess with the
 * original URL, then onRedirect with the URL reached; or onError with the last URL reached.
 */
public class UrlResolver {

    public interface ResultCallback {
        void onWarning(String reason);

        void onSuccess(String orgUrl);

        void onRedirect(String finalUrl);

        void onError(String lastUrl, Exception e, int code);
    }

    private static final int MAX_REDIRECTS = 10;
    private static final int TIMEOUT_MS = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String userAgent;
    private ResultCallback callback;

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public static boolean isMarketUrl(String url) {
        return url != null && (url.startsWith("market://") || url.contains("play.google.com/store"));
    }

    /**
     * @param marketOk the campaign's own market URL can be opened, so only the first answer is
     *                 needed (the click is counted) and no further redirect is followed.
     */
    public void resolve(final String url, final boolean marketOk) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                follow(url, marketOk ? 1 : MAX_REDIRECTS);
            }
        }, "athene-resolve").start();
    }

    private void follow(String orgUrl, int maxRedirects) {
        String current = orgUrl;
        int code = 0;
        try {
            for (int hop = 0; hop < maxRedirects && !isMarketUrl(current); hop++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                if (!TextUtils.isEmpty(userAgent)) {
                    connection.setRequestProperty("User-Agent", userAgent);
                }
                try {
                    code = connection.getResponseCode();
                    String location = connection.getHeaderField("Location");
                    if (code >= 300 && code < 400 && !TextUtils.isEmpty(location)) {
                        // An absolute Location (market:// too) stands as it is; a relative one is
                        // resolved against the current URL.
                        current = URI.create(current).resolve(location).toString();
                        continue;
                    }
                } finally {
                    connection.disconnect();
                }
                if (code >= 400) {
                    postError(current, null, code);
                    return;
                }
                break;
            }
        } catch (Exception e) {
            postError(current, e, code);
            return;
        }
        final String finalUrl = current;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(orgUrl);
                    callback.onRedirect(finalUrl);
                }
            }
        });
    }

    private void postError(final String lastUrl, final Exception e, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(lastUrl, e, code);
                }
            }
        });
    }
}
