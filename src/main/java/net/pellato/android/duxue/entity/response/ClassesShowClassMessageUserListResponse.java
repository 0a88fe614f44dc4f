/*
 * Maps who received a class message: each "class_message_user" element becomes a ClassMessageUser
 * with an avatar string, a user name and a read type.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ClassesShowClassMessageUserListResponse extends InterfaceResponse implements Serializable {

    @SerializedName("class_message_user")
    private List<ClassMessageUser> classMessageUser;

    public List<ClassMessageUser> getClassMessageUser() {
        return classMessageUser;
    }

    public static class ClassMessageUser implements Serializable {
        /**
         * A plain string, not the Contact.Avatar object that other replies use.
         */
        @SerializedName("avatar")
        private String avatar;

        @SerializedName("uname")
        private String uname;

        /**
         * Raw int read state as sent; nothing here maps it to read or unread, so callers hold that
         * meaning.
         */
        @SerializedName("read_type")
        private int readType;

        public String getAvatar() {
            return avatar;
        }

        public String getUname() {
            return uname;
        }

        public int getReadType() {
            return readType;
        }
    }
}
