/*
 * Maps a school message list into ClassesShowClassMessageDetailResponse.MessageDetail items, the
 * same element type that class messages use, so both lists share one shape.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppShowSchoolMessagesListResponse extends InterfaceResponse implements Serializable {

    @SerializedName("messages")
    private List<ClassesShowClassMessageDetailResponse.MessageDetail> messages;

    public List<ClassesShowClassMessageDetailResponse.MessageDetail> getMessages() {
        return messages;
    }
}
