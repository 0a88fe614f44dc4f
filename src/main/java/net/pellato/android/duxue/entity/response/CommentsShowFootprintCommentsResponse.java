/*
 * Parses a footprint's comments into Footprint.Comment items, the same type the create-comment
 * reply returns; the list is null when "comments" is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Footprint;

public class CommentsShowFootprintCommentsResponse extends InterfaceResponse implements Serializable {

    @SerializedName("comments")
    private List<Footprint.Comment> comments;

    public List<Footprint.Comment> getComments() {
        return comments;
    }
}
