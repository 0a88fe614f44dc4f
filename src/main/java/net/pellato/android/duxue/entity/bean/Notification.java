/*
 * Holds one notification as Gson reads it from the server's JSON and as ORMLite stores it as a
 * table row. Each field carries a JSON key and a column name with the same text, so a parsed
 * object can be saved without mapping. Two identifiers coexist. The database fills _id when the
 * row is inserted, while id keeps the server's value. Getters and setters only move values in and
 * out; nothing is checked or converted here.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A push notification (school news, class message, audit, ...) kept in the notification table
 * until read.
 */
@DatabaseTable
public class Notification implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    /**
     * Server-side identifier. The column is not declared unique, so saving the same notification
     * twice gives two rows with the same id but different _id values.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "id")
    private int id;

    @SerializedName("type")
    @DatabaseField(columnName = "type")
    private String type;

    @SerializedName("method")
    @DatabaseField(columnName = "method")
    private String method;

    @SerializedName("title")
    @DatabaseField(columnName = "title")
    private String title;

    @SerializedName("description")
    @DatabaseField(columnName = "description")
    private String description;

    @SerializedName("content")
    @DatabaseField(columnName = "content")
    private String content;

    @SerializedName("class_id")
    @DatabaseField(columnName = "class_id")
    private int classId;

    @SerializedName("app_id")
    @DatabaseField(columnName = "app_id")
    private int appId;

    @SerializedName("relate_id")
    @DatabaseField(columnName = "relate_id")
    private int relateId;

    /**
     * Kept as a long so a timestamp past the int range still fits; no unit or conversion is
     * applied here.
     */
    @SerializedName("dateline")
    @DatabaseField(columnName = "dateline")
    private long dateline;

    /**
     * Stored read flag, changed only through setReadStatus; this class offers no getter for it.
     */
    @SerializedName("read_status")
    @DatabaseField(columnName = "read_status")
    private boolean readStatus;

    /**
     * Like readStatus, written by setCurrentUserId and persisted as a column, with no getter here.
     */
    @SerializedName("current_user_id")
    @DatabaseField(columnName = "current_user_id")
    private int currentUserId;

    /**
     * Returns the server id, never the generated _id.
     */
    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getRelateId() {
        return relateId;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public void setCurrentUserId(int currentUserId) {
        this.currentUserId = currentUserId;
    }
}
