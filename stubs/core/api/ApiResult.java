/*
 * Stand-in for the maker's ad API result (not served by any registry): the server's answer code
 * (1 = the URL is final) and the URL it answered.
 */
package core.api;

public class ApiResult {
    public int code;
    public String url;

    public ApiResult(int code, String url) {
        this.code = code;
        this.url = url;
    }
}
