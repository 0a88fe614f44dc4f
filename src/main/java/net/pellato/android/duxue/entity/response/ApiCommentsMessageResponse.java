/*
 * Carries the list of class messages, each a MessageComment mapped by Gson. MessageComment is the
 * shared item type: the message-add, photo-comment and photo-comment-add responses reuse it. None
 * of the getters here substitute defaults, so both the list and each Contact may be null.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

/**
 * 班级留言
 * */
public class ApiCommentsMessageResponse extends InterfaceResponse implements Serializable{
    /**
     * Null when the key is absent; there is no lazy empty list as in the address book response.
     */
    @SerializedName(value = "message_comments")
    private List<MessageComment> messageComments;

    public List<MessageComment> getMessageComments() {
        return messageComments;
    }

    public void setMessageComments(List<MessageComment> messageComments) {
        this.messageComments = messageComments;
    }
    
    /**
     * A non-static inner class, so it is Serializable only because the enclosing response is.
     * Other responses refer to it as ApiCommentsMessageResponse.MessageComment.
     */
    public class MessageComment implements Serializable{
        @SerializedName(value = "id")
        private int id;//讨论容器ID
        @SerializedName(value = "class_id")
        private int classId;//所属班级ID
        /**
         * Null when the key is missing. Unlike TopicComment.getUser, getUser here does not create
         * an empty Contact.
         */
        @SerializedName(value = "user")
        private Contact user;//讨论者基本信息
        /**
         * May be null, for example on a message that replies to no one, because getReplyUser
         * returns the raw field.
         */
        @SerializedName(value = "reply_user")
        private Contact replyUser;//被回复的讨论者基本信息
        @SerializedName(value = "detail")
        private String detail;//讨论内容
        /**
         * Held as an int, while AvgScore.examDate in the exam average response is a long.
         */
        @SerializedName(value = "dateline")
        private int dateline;//时间

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public Contact getUser() {
            return user;
        }

        public void setUser(Contact user) {
            this.user = user;
        }

        public Contact getReplyUser() {
            return replyUser;
        }

        public void setReplyUser(Contact replyUser) {
            this.replyUser = replyUser;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public int getDateline() {
            return dateline;
        }

        public void setDateline(int dateline) {
            this.dateline = dateline;
        }
    }

}
