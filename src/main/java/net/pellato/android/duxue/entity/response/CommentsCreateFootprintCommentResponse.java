/*
 * Carries the reply to posting a footprint comment, mapping "comment" to Footprint.Comment, the
 * same type that CommentsShowFootprintCommentsResponse lists, so a created comment fits beside
 * fetched ones.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.Footprint;

public class CommentsCreateFootprintCommentResponse extends InterfaceResponse implements Serializable {

    @SerializedName("comment")
    private Footprint.Comment comment;

    public Footprint.Comment getComment() {
        return comment;
    }
}
