/* Stand-in for the maker's network module (not served by any registry). */
package org.network;

public interface ResponseCallback<T> {
    void onFinished(LoadResult<T> result);

    void onFail(Exception e);
}
