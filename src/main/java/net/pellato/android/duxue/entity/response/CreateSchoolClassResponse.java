/*
 * Maps the reply to creating a school class, putting the "user_class" object into a UserClass.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CreateSchoolClassResponse extends InterfaceResponse implements Serializable {

    @SerializedName("user_class")
    private UserClass userClass;

    public UserClass getUserClass() {
        return userClass;
    }

    /**
     * Declares no fields, so Gson drops every key inside user_class; getUserClass is non-null only
     * when that object is present.
     */
    public static class UserClass implements Serializable {
    }
}
