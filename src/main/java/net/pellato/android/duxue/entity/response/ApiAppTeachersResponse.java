/*
 * Gson model that reads the "teachers" array into a list of Contact. getTeachers returns null
 * rather than an empty list when the key is missing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

public class ApiAppTeachersResponse extends InterfaceResponse implements Serializable {
    @SerializedName("teachers")
    private List<Contact> teachers;

    public List<Contact> getTeachers() {
        return teachers;
    }

    public void setTeachers(List<Contact> teachers) {
        this.teachers = teachers;
    }
}
