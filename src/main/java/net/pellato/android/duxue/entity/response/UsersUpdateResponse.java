/*
 * Gson reads the reply's "user" object into a Contact, offered read-only through getUser.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.Contact;

public class UsersUpdateResponse extends InterfaceResponse implements Serializable {

    @SerializedName("user")
    private Contact user;

    public Contact getUser() {
        return user;
    }
}
