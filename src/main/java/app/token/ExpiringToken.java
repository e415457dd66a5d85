/*
 * Carries a numeric code, a token string and a creation time through an Android Parcel, and checks
 * whether the token is usable. The CREATOR rebuilds instances from a Parcel. toEntity builds a
 * TokenEntity from the code and a signed form of the token.
 */
package app.token;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import common.builder.EntityBuilder;
import common.entity.TokenEntity;
import common.signer.TokenSigner;

public class ExpiringToken implements Parcelable {
    public static final Creator<ExpiringToken> CREATOR = new Creator<ExpiringToken>() {
        @Override
        public ExpiringToken createFromParcel(Parcel source) {
            return new ExpiringToken(source);
        }

        @Override
        public ExpiringToken[] newArray(int size) {
            return new ExpiringToken[size];
        }
    };
    private int code;
    private String token;
    private long createdAt;

    /**
     * The fields are read in the same order that writeToParcel writes them (int, string, long); if
     * either order changes, the values land in the wrong fields.
     */
    protected ExpiringToken(Parcel in) {
        code = in.readInt();
        token = in.readString();
        createdAt = in.readLong();
    }

    /**
     * A token is valid only when the code is zero or more and the token is neither null nor empty.
     * For example, code 0 with "x" passes, and code -1 fails. createdAt is not checked.
     */
    public boolean isValid() {
        if (code < 0) {
            return false;
        }
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(token);
        dest.writeLong(createdAt);
    }

    /**
     * The stored createdAt is not used here; the timestamp passed is the time of this call. The
     * new entity itself goes to the builder and the signer before its access token is set.
     */
    public TokenEntity toEntity() {
        TokenEntity tokenEntity = new TokenEntity();
        tokenEntity.setAccessToken(EntityBuilder.build(
                tokenEntity
                , code
                , TokenSigner.sign(tokenEntity, token)
                , System.currentTimeMillis()
        ));

        return tokenEntity;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
