/*
 * Gson reads the "user_platform" object into UserPlatform, which declares no fields. Only whether
 * the object was present is kept: the field is null when it is absent and an empty instance when
 * it is there.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UsersCreateUserPlatformResponse extends InterfaceResponse implements Serializable {

    @SerializedName("user_platform")
    private UserPlatform userPlatform;

    public UserPlatform getUserPlatform() {
        return userPlatform;
    }

    public static class UserPlatform implements Serializable {
    }
}
