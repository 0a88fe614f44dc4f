/*
 * Gson-mapped, Serializable model of a topic. Setters exist for uuid, title, detail, the
 * attachment count, local attachments, praise count and flag, favorite flag, status and progress.
 * Topic id, user, dateline, server attachments and the browse and comment counts are read-only
 * here, and currentProgress has a setter but no getter.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A topic of the school topic circle, with its upload state while PostTopicTask sends it.
 */
public class AppTopic implements Serializable {

    /**
     * Gson leaves keys missing from the JSON at their Java defaults: 0 for ints and longs, false
     * for booleans, null for objects and lists.
     */
    @SerializedName("topic_id")
    private int topicId;

    /**
     * Held under the JSON key unique_tag, although the field and its accessors are named uuid.
     */
    @SerializedName("unique_tag")
    private String uuid;

    /**
     * Java serialization of an AppTopic also writes user and both attachment lists, so Contact and
     * ImageAttachment must be Serializable as well, or writeObject throws
     * NotSerializableException.
     */
    @SerializedName("user")
    private Contact user;

    @SerializedName("title")
    private String title;

    @SerializedName("detail")
    private String detail;

    @SerializedName("dateline")
    private long dateline;

    /**
     * attachs and local_attachments hold the same element type under different keys. attachs has
     * no setter, so only deserialization fills it; localAttachments is also set through its
     * setter.
     */
    @SerializedName("attachs")
    private List<ImageAttachment> attachs;

    /**
     * Stored apart from both lists, so setAttachNum changes neither list and the count can differ
     * from their sizes.
     */
    @SerializedName("attach_num")
    private int attachNum;

    @SerializedName("local_attachments")
    private List<ImageAttachment> localAttachments;

    @SerializedName("browse_count")
    private int browseCount;

    @SerializedName("comment_count")
    private int commentCount;

    @SerializedName("praise_count")
    private int praiseCount;

    /**
     * The flag setters change only this object's flags: setPraise(true) leaves praiseCount as it
     * was.
     */
    @SerializedName("is_praise")
    private boolean praise;

    @SerializedName("is_favorite")
    private boolean favorite;

    @SerializedName("status")
    private int status;

    /**
     * Has only a setter; the value leaves the object through Gson as current_progress or through
     * Java serialization.
     */
    @SerializedName("current_progress")
    private int currentProgress;

    public int getTopicId() {
        return topicId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Contact getUser() {
        return user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public long getDateline() {
        return dateline;
    }

    public List<ImageAttachment> getAttachs() {
        return attachs;
    }

    public int getAttachNum() {
        return attachNum;
    }

    public void setAttachNum(int attachNum) {
        this.attachNum = attachNum;
    }

    public List<ImageAttachment> getLocalAttachments() {
        return localAttachments;
    }

    public void setLocalAttachments(List<ImageAttachment> localAttachments) {
        this.localAttachments = localAttachments;
    }

    public int getBrowseCount() {
        return browseCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }
}
