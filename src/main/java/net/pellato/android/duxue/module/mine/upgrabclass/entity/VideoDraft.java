/*
 * Serializable value object for a video draft. It holds the recording's duration and file paths,
 * descriptive text and class information, a dateline, a sharing flag, the currently chosen class,
 * and a type. The two full constructors set the shared core fields in one place. The longer one
 * chains to the shorter one and then adds the sharing and current-class fields. Only the paths,
 * duration, sharing flag, current class and type have setters; the remaining fields are fixed once
 * constructed.
 */
package net.pellato.android.duxue.module.mine.upgrabclass.entity;

import java.io.Serializable;

/**
 * 视频草稿，以 JSON 列表存在 "video_draft_" + 用户 id 下。type 为 1 表示上传过的视频。
 */
public class VideoDraft implements Serializable {

    private long videotime;
    private String details;
    private String classids;
    private String imagePath;
    private String videoPath;
    private long dateline;
    private String classname;
    private boolean isShare;
    private int currentId;
    private String currentClassName;
    /**
     * Neither constructor sets this, so it stays 0 until setType is called.
     */
    private int type;

    /**
     * Leaves every field at its Java default: zeros, false and nulls.
     */
    public VideoDraft() {
    }

    public VideoDraft(long videotime, String details, String classids, String imagePath, String videoPath,
                      long dateline, String classname) {
        this.videotime = videotime;
        this.details = details;
        this.classids = classids;
        this.imagePath = imagePath;
        this.videoPath = videoPath;
        this.dateline = dateline;
        this.classname = classname;
    }

    public VideoDraft(long videotime, String details, String classids, String imagePath, String videoPath,
                      long dateline, String classname, boolean isShare, int currentId, String currentClassName) {
        // Chains so the seven shared fields are set in one place; the three extra fields are set
        // afterwards.
        this(videotime, details, classids, imagePath, videoPath, dateline, classname);
        this.isShare = isShare;
        this.currentId = currentId;
        this.currentClassName = currentClassName;
    }

    public long getVideotime() {
        return videotime;
    }

    public void setVideotime(long videotime) {
        this.videotime = videotime;
    }

    public String getDetails() {
        return details;
    }

    public String getClassids() {
        return classids;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public long getDateline() {
        return dateline;
    }

    public String getClassname() {
        return classname;
    }

    public boolean getIsShare() {
        return isShare;
    }

    public void setIsShare(boolean isShare) {
        this.isShare = isShare;
    }

    public int getCurrentId() {
        return currentId;
    }

    public void setCurrentId(int currentId) {
        this.currentId = currentId;
    }

    public String getCurrentClassName() {
        return currentClassName;
    }

    public void setCurrentClassName(String currentClassName) {
        this.currentClassName = currentClassName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
