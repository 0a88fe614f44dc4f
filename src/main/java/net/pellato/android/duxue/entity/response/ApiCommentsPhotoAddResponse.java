/*
 * Returns the photo comment just added as one MessageComment from the "comment" key, reusing the
 * message comment type rather than a photo-specific one.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 添加班级相片评论
 * */
public class ApiCommentsPhotoAddResponse extends InterfaceResponse implements Serializable{
    @SerializedName(value = "comment")
    private ApiCommentsMessageResponse.MessageComment comment;

    public ApiCommentsMessageResponse.MessageComment getComment() {
        return comment;
    }

    public void setComment(ApiCommentsMessageResponse.MessageComment comment) {
        this.comment = comment;
    }
}
