/* Stand-in for the maker's network module (not served by any registry): turns a reply into a result. */
package common.http;

import org.network.LoadResult;

import okhttp3.Response;

public abstract class ResponseParser<T> {
    public ResponseParser() {
    }

    public abstract LoadResult<T> parser(Response response);
}
