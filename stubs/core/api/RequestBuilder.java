/*
 * Stand-in for the maker's ad API request (not served by any registry): the package, extra info
 * and URL of one click that ApiClient asks about.
 */
package core.api;

public class RequestBuilder {
    String packageName;
    String extraInfo;
    String url;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
