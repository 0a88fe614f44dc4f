/*
 * Parses a reply holding a user as a Contact, the classes as SchoolAllClasses, and the
 * access_config value as raw text.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.SchoolAllClasses;

public class ApiUsersInitConfigResponse extends InterfaceResponse implements Serializable {

    private AccessConfig accessConfig;

    @SerializedName("user")
    private Contact user;

    @SerializedName("classes")
    private SchoolAllClasses classes;

    @SerializedName("access_config")
    private String accessConfigString;

    public AccessConfig getAccessConfig() {
        return accessConfig;
    }

    public void setAccessConfig(AccessConfig accessConfig) {
        this.accessConfig = accessConfig;
    }

    public Contact getUser() {
        return user;
    }

    public void setUser(Contact user) {
        this.user = user;
    }

    public SchoolAllClasses getClasses() {
        return classes;
    }

    public void setClasses(SchoolAllClasses classes) {
        this.classes = classes;
    }

    public String getAccessConfigString() {
        return accessConfigString;
    }

    public void setAccessConfigString(String accessConfigString) {
        this.accessConfigString = accessConfigString;
    }
}
