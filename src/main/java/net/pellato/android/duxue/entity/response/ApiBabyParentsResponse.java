/*
 * Holds a child's parent list. Each Parent reuses Contact.Avatar for its picture and keeps id and
 * telephone read-only. relativeName has a setter so a changed relation name can be shown without
 * parsing again.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

public class ApiBabyParentsResponse extends InterfaceResponse implements Serializable {

    @SerializedName("parents")
    private List<Parent> parents;

    public List<Parent> getParents() {
        return parents;
    }

    public static class Parent implements Serializable {
        @SerializedName("id")
        private int id;

        @SerializedName("avatar")
        private Contact.Avatar avatar;

        @SerializedName("relative_name")
        private String relativeName;

        @SerializedName("telephone")
        private String telephone;

        public int getId() {
            return id;
        }

        public Contact.Avatar getAvatar() {
            return avatar;
        }

        public String getRelativeName() {
            return relativeName;
        }

        /**
         * The only setter; id, avatar and telephone stay as parsed.
         */
        public void setRelativeName(String relativeName) {
            this.relativeName = relativeName;
        }

        public String getTelephone() {
            return telephone;
        }
    }
}
