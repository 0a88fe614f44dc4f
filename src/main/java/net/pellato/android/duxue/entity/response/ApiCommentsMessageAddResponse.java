/*
 * Returns the class message that was just added, as one MessageComment. Its Java field is named in
 * the plural, but the "message_comment" key maps to a single object.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 添加班级留言
 * */
public class ApiCommentsMessageAddResponse extends InterfaceResponse implements Serializable{
    @SerializedName(value = "message_comment")
    private ApiCommentsMessageResponse.MessageComment messageComments;

    public ApiCommentsMessageResponse.MessageComment getMessageComments() {
        return messageComments;
    }

    public void setMessageComments(ApiCommentsMessageResponse.MessageComment messageComments) {
        this.messageComments = messageComments;
    }

}
