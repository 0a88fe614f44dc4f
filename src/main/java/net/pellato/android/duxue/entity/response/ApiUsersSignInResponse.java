/*
 * Carries the OauthToken parsed from the oauth_token key, the only data this reply adds to
 * InterfaceResponse; it stays null when the key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.OauthToken;

/**
 * 用户登陆接口响应类
 */
public class ApiUsersSignInResponse extends InterfaceResponse implements Serializable {

    @SerializedName("oauth_token")
    private OauthToken oauthToken;

    public OauthToken getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(OauthToken oauthToken) {
        this.oauthToken = oauthToken;
    }

}
