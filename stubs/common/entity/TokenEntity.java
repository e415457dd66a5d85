/* Stand-in for the maker's token entity (not served by any registry): holds the access-token text. */
package common.entity;

public class TokenEntity {
    private String accessToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
