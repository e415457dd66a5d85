/*
 * Stand-in for the maker's ad API client (not served by any registry; the ad server is not
 * rebuilt): answers a click's final URL locally. A market URL is final as it is; else the market
 * URL of the request's package; with neither there is no answer (null).
 */
package core.api;

import android.content.Context;
import android.text.TextUtils;

import core.web.UrlOpener;

public class ApiClient {
    private final RequestBuilder request;

    public ApiClient(Context context, RequestBuilder request) {
        this.request = request;
    }

    public ApiResult execute() {
        String url = request.url;
        if (url != null && (url.startsWith("market://") || url.contains("play.google.com/store"))) {
            return new ApiResult(1, url);
        }
        if (!TextUtils.isEmpty(request.packageName)) {
            return new ApiResult(1, UrlOpener.buildMarketUrl(request.packageName));
        }
        return null;
    }
}
