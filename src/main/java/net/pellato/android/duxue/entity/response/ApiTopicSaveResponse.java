/*
 * Reads the topic returned under app_topic into one AppTopic bean, which stays null when the key
 * is missing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import net.pellato.android.duxue.entity.bean.AppTopic;

/**
 * 我发布话题
 */
public class ApiTopicSaveResponse extends InterfaceResponse{

    @SerializedName("app_topic")
    private AppTopic appTopic;

    public AppTopic getAppTopic() {
        return appTopic;
    }

    public void setAppTopic(AppTopic appTopic) {
        this.appTopic = appTopic;
    }
}
