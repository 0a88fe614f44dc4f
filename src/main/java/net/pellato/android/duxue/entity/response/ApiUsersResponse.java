/*
 * Parses the user object under the JSON key user into a Contact bean, which is null when the reply
 * has no such key.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.Contact;

public class ApiUsersResponse extends InterfaceResponse implements Serializable {

    @SerializedName("user")
    private Contact user;

    public Contact getUser() {
        return user;
    }

    public void setUser(Contact user) {
        this.user = user;
    }
}
