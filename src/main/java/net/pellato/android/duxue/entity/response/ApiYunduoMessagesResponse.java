/*
 * Maps a message list: Gson turns each element of "messages" into a Message with a dateline, a
 * range name, a student avatar and a type.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ApiYunduoMessagesResponse extends InterfaceResponse implements Serializable {

    @SerializedName("messages")
    private List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }

    public static class Message implements Serializable {
        @SerializedName("dateline")
        private int dateline;

        @SerializedName("range_name")
        private String rangeName;

        /**
         * The avatar here is a plain string, unlike the Contact.Avatar object used in other
         * replies, so the two are not interchangeable.
         */
        @SerializedName("student_avatar")
        private String studentAvatar;

        /**
         * type is passed through as a raw string; no set of values is enforced here.
         */
        @SerializedName("type")
        private String type;

        public int getDateline() {
            return dateline;
        }

        public String getRangeName() {
            return rangeName;
        }

        public String getStudentAvatar() {
            return studentAvatar;
        }

        public String getType() {
            return type;
        }
    }
}
