/*
 * Holds one class-album posting as Gson maps it to and from JSON: server ids, the target class and
 * album, text, a share flag, two photo lists, and a status and progress number. Every field is a
 * plain private value behind a getter and setter pair, with no checks or derived values. Because
 * the class is Serializable, the whole object can also pass through Java serialization.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.response.ApiAlbumsClassResponse;

/**
 * Photos posted to a class album, with their upload state while PostAlbumPhotoTask sends them.
 */
public class ClassAlbum implements Serializable {

    @SerializedName("id")
    private int id;

    /**
     * The JSON key is unique_tag, while the field and its accessors say uuid. Renaming the field
     * does not change the key while the annotation stays.
     */
    @SerializedName("unique_tag")
    private String uuid;

    @SerializedName("uid")
    private int uid;

    @SerializedName("class_id")
    private int classId;

    @SerializedName("album")
    private ApiAlbumsClassResponse.Album album;

    @SerializedName("title")
    private String title;

    @SerializedName("detail")
    private String detail;

    @SerializedName("is_share")
    private boolean share;

    /**
     * attachNum is set on its own, and nothing here keeps it equal to the size of either list
     * below.
     */
    @SerializedName("attach_num")
    private int attachNum;

    /**
     * Both lists are stored and returned by reference, so a caller that edits a returned list
     * changes this album too. Either list is null when the JSON lacks its key.
     */
    @SerializedName("attachs")
    private List<ImageAttachment> attachments;

    /**
     * local_attachments, status and current_progress also carry JSON keys, so Gson writes and
     * reads them along with the server fields.
     */
    @SerializedName("local_attachments")
    private List<ImageAttachment> localAttachments;

    /**
     * status and currentProgress are bare ints with no range enforced here, and both read 0 until
     * they are set.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("current_progress")
    private int currentProgress;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public ApiAlbumsClassResponse.Album getAlbum() {
        return album;
    }

    public void setAlbum(ApiAlbumsClassResponse.Album album) {
        this.album = album;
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

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public int getAttachNum() {
        return attachNum;
    }

    public void setAttachNum(int attachNum) {
        this.attachNum = attachNum;
    }

    public List<ImageAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<ImageAttachment> attachments) {
        this.attachments = attachments;
    }

    public List<ImageAttachment> getLocalAttachments() {
        return localAttachments;
    }

    public void setLocalAttachments(List<ImageAttachment> localAttachments) {
        this.localAttachments = localAttachments;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }
}
