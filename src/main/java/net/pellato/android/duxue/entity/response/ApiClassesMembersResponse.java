/*
 * Holds the members of a class, split into two Contact lists for parents and teachers inside one
 * members object.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

public class ApiClassesMembersResponse extends InterfaceResponse implements Serializable {

    /**
     * Null when the payload has no members object, so callers must check it before reading either
     * list.
     */
    @SerializedName("members")
    private Members members;

    public Members getMembers() {
        return members;
    }

    public static class Members implements Serializable {
        @SerializedName("parents")
        private List<Contact> parents;

        @SerializedName("teachers")
        private List<Contact> teachers;

        public List<Contact> getParents() {
            return parents;
        }

        public List<Contact> getTeachers() {
            return teachers;
        }
    }
}
