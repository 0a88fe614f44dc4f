/*
 * Returns the topic comment just saved under the camelCase key "topicComment". Unlike most
 * responses here it does not implement Serializable.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

/**
 * 课程讨论区-添加一条课程讨论
 * */
public class ApiCommentsTopicSaveResponse extends InterfaceResponse{
    /**
     * The key is "topicComment", not snake_case like most keys in these responses, so a server
     * using "topic_comment" would leave this null.
     */
    @SerializedName(value = "topicComment")
    private ApiCommentsTopicShowListResponse.TopicComment topicComment;

    public ApiCommentsTopicShowListResponse.TopicComment getTopicComment() {
        return topicComment;
    }

    public void setTopicComment(ApiCommentsTopicShowListResponse.TopicComment topicComment) {
        this.topicComment = topicComment;
    }
    
}
