/*
 * Carries a topic list: Gson fills appTopics from the "app_topics" array with AppTopic beans, and
 * the getter returns that list itself, or null when the key is missing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.AppTopic;

public class ApiTopicShowListResponse extends InterfaceResponse implements Serializable {

    @SerializedName("app_topics")
    private List<AppTopic> appTopics;

    public List<AppTopic> getAppTopics() {
        return appTopics;
    }
}
