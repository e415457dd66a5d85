/* Stand-in for the maker's network module (not served by any registry): a request body that knows its URL. */
package net.request;

import okhttp3.RequestBody;

public abstract class ServerRequestBody extends RequestBody {
    public abstract String getServerUrl();

    public abstract String getModuleName();
}
