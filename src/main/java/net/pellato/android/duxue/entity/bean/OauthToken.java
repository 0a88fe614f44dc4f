package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An OAuth access token with its refresh token; uid is 0 for a device (visitor) token.
 */
public class OauthToken implements Serializable {

    @SerializedName("oauth_token")
    private String oauthToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("uid")
    private int uid;

    public String getOauthToken() {
        return oauthToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getUid() {
        return uid;
    }
}
