/*
 * Gson reads the "users" array of the reply into Contact beans; the list is null when the key is
 * missing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

public class UsersChangeUserInfoResponse extends InterfaceResponse implements Serializable {

    @SerializedName("users")
    private List<Contact> users;

    public List<Contact> getUsers() {
        return users;
    }
}
