/*
 * Stand-in for the maker's network module (not served by any registry). status: 0 parsed,
 * -1 HTTP error, -2 I/O failure, -3 anything else (bad URL, parser failed).
 */
package org.network;

public class LoadResult<T> {
    public T data;
    public int status;

    public LoadResult(T data) {
        this(0, data);
    }

    public LoadResult(int status, T data) {
        this.status = status;
        this.data = data;
    }
}
