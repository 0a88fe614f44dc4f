/*
 * Holds the reply to creating a class message or activity. Both the activity and message keys are
 * read into MessageDetail, the detail type of ClassesShowClassMessageDetailResponse, so its
 * accessors and isSameTime work on either. Whichever key is missing leaves its field null.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TeachersCreateClassMessageResponse extends InterfaceResponse implements Serializable {

    @SerializedName("activity")
    private ClassesShowClassMessageDetailResponse.MessageDetail activity;

    @SerializedName("message")
    private ClassesShowClassMessageDetailResponse.MessageDetail message;

    public ClassesShowClassMessageDetailResponse.MessageDetail getActivity() {
        return activity;
    }

    public void setActivity(ClassesShowClassMessageDetailResponse.MessageDetail activity) {
        this.activity = activity;
    }

    public ClassesShowClassMessageDetailResponse.MessageDetail getMessage() {
        return message;
    }

    public void setMessage(ClassesShowClassMessageDetailResponse.MessageDetail message) {
        this.message = message;
    }
}
