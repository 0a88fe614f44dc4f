/*
 * Maps the JSON array under the key favorites onto a list of AppTopic beans exposed as topics; a
 * reply without that key leaves the list null.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.pellato.android.duxue.entity.bean.AppTopic;

public class ApiFavouriteMeResponse extends InterfaceResponse {

    @SerializedName("favorites")
    private List<AppTopic> topics;

    public List<AppTopic> getTopics() {
        return topics;
    }

    public void setTopics(List<AppTopic> topics) {
        this.topics = topics;
    }

}
