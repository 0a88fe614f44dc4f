/*
 * Carries a topic's discussion list as TopicComment items under the camelCase "topicComments" key.
 * Each item tells a top-level comment from a reply through its reply ids, and holds a praise count
 * and the viewer's praise flag. This class is not Serializable, and neither is TopicComment.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

/**
 * 课程讨论区--显示讨论列表
 * */
public class ApiCommentsTopicShowListResponse extends InterfaceResponse {
    /**
     * Null when the key is absent; the getter returns the field unchanged.
     */
    @SerializedName(value = "topicComments")
    private List<TopicComment> topicComments;

    public List<TopicComment> getTopicComments() {
        return topicComments;
    }

    public void setTopicComments(List<TopicComment> topicComments) {
        this.topicComments = topicComments;
    }
    /**
     * A non-static inner class. It is the item type that ApiCommentsTopicSaveResponse also
     * returns.
     */
    public class TopicComment{
        @SerializedName(value = "comment_id")
        private int commentId;//讨论回复容器ID
        @SerializedName(value = "uid")
        private int uid;//讨论者ID
        @SerializedName(value = "topic_id")
        private int topicId;//所属讨论ID
        /**
         * A missing key leaves the default 0, not -1. Code that checks only for -1 would then
         * treat that comment as a reply.
         */
        @SerializedName(value = "reply_comment_id")
        private int replyCommentId;//-1 表示讨论的评论 非-1表示讨论的回复，此时被回复的信息就是那条评论的uid
        /**
         * As with replyCommentId, an absent key gives 0 rather than -1.
         */
        @SerializedName(value = "reply_uid")
        private int replyUid;//如果是-1 就是没有被回复信息，否则就是被回复的讨论者ID
        @SerializedName(value = "detail")
        private String detail;//讨论内容
        @SerializedName(value = "dateline")
        private int dateline;//讨论时间
        @SerializedName(value = "praise_count")
        private int praiseCount;//点赞总数
        /**
         * Read through isIsPraise and written through setIsPraise.
         */
        @SerializedName(value = "is_praise")
        private boolean isPraise;//false未点赞 true（则点赞）
        @SerializedName(value = "user")
        private Contact user;//讨论者基本信息
        @SerializedName(value = "reply_user")
        private Contact replyUser;//被回复的讨论者基本信息

        public int getCommentId() {
            return commentId;
        }

        public void setCommentId(int commentId) {
            this.commentId = commentId;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getTopicId() {
            return topicId;
        }

        public void setTopicId(int topicId) {
            this.topicId = topicId;
        }

        public int getReplyCommentId() {
            return replyCommentId;
        }

        public void setReplyCommentId(int replyCommentId) {
            this.replyCommentId = replyCommentId;
        }

        public int getReplyUid() {
            return replyUid;
        }

        public void setReplyUid(int replyUid) {
            this.replyUid = replyUid;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public int getDateline() {
            return dateline;
        }

        public void setDateline(int dateline) {
            this.dateline = dateline;
        }

        public int getPraiseCount() {
            return praiseCount;
        }

        public void setPraiseCount(int praiseCount) {
            this.praiseCount = praiseCount;
        }

        public boolean isIsPraise() {
            return isPraise;
        }

        public void setIsPraise(boolean isPraise) {
            this.isPraise = isPraise;
        }

        /**
         * Creates an empty Contact on the first null read and stores it, so later reads return
         * that same object and setUser(null) is undone by the next call.
         */
        public Contact getUser() {
            if (user == null) {
                user = new Contact();
            }
            return user;
        }

        public void setUser(Contact user) {
            this.user = user;
        }

        /**
         * Unlike getUser, this returns null when there is no reply user.
         */
        public Contact getReplyUser() {
            return replyUser;
        }

        public void setReplyUser(Contact replyUser) {
            this.replyUser = replyUser;
        }
        
       
    }
}
