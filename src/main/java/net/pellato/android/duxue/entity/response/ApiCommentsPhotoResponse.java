/*
 * Carries the comments on a class photo under the "comments" key as a list of MessageComment. The
 * getter returns null when the key is missing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 班级相片评论
 * */
public class ApiCommentsPhotoResponse extends InterfaceResponse implements Serializable{
    @SerializedName(value = "comments")
    private List<ApiCommentsMessageResponse.MessageComment> comments;

    public List<ApiCommentsMessageResponse.MessageComment> getComments() {
        return comments;
    }

    public void setComments(List<ApiCommentsMessageResponse.MessageComment> comments) {
        this.comments = comments;
    }
}
