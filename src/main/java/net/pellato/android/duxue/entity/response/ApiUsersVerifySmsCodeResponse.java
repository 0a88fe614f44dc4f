/*
 * Adds three values from the reply to InterfaceResponse: has_password as a boolean, a numeric
 * status, and an OauthToken from oauth_token.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.OauthToken;

/**
 * 校验验证码接口响应类
 */
public class ApiUsersVerifySmsCodeResponse extends InterfaceResponse implements Serializable {


    @SerializedName("has_password")
    private boolean hasPassword;

    /**
     * status is read from its own key and not interpreted here; when missing it is 0, just as a
     * missing has_password is false and a missing oauth_token is null.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("oauth_token")
    private OauthToken oauthToken;

    public boolean isHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public OauthToken getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(OauthToken oauthToken) {
        this.oauthToken = oauthToken;
    }
}
