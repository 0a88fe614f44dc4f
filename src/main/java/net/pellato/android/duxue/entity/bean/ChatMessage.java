/*
 * One class serves as both an ORMLite row and a Gson object. Every @DatabaseField is a column. The
 * @SerializedName fields give the JSON keys for the id, the chat type and the message body, whose
 * parts are kept in their own body_* columns next to a separate body text column. With default
 * Gson settings, fields without @SerializedName are also read and written, under their Java names.
 * unreadCount is not a column, so it exists only in memory.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * One chat message of the current user, kept in the chatmessage table. The body_* fields are the
 * JSON body the message carries (see SendMessageJob).
 */
@DatabaseTable
public class ChatMessage implements Serializable {

    /**
     * Row key filled in by ORMLite when the row is created; it is 0 before insertion and has no
     * accessor in this class.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private long _id;

    /**
     * Text id stored under both the JSON key and the column named id, separate from the numeric
     * _id row key.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "id")
    private String id;

    /** chat or groupchat; the message body's own "type" is bodyType */
    @SerializedName("chat_type")
    @DatabaseField(columnName = "type")
    private String type;

    @DatabaseField(columnName = "from")
    private String from;

    @DatabaseField(columnName = "to")
    private String to;

    @DatabaseField(columnName = "unique_id")
    private String uniqueId;

    /**
     * Both ids are ints that default to 0, so a row saved before they are set stores 0 in these
     * columns.
     */
    @DatabaseField(columnName = "contact_id")
    private int contactId;

    @DatabaseField(columnName = "current_user_id")
    private int currentUserId;

    @DatabaseField(columnName = "from_me")
    private boolean fromMe;

    /**
     * null until setRealTime is called; ORMLite stores java.util.Date fields without a custom
     * persister.
     */
    @DatabaseField(columnName = "real_time")
    private Date realTime;

    /**
     * Delivery and acked statuses are plain ints with no constants in this class; an unset row
     * stores 0.
     */
    @DatabaseField(columnName = "delivery_status")
    private int deliveryStatus;

    @DatabaseField(columnName = "acked_status")
    private int ackedStatus;

    /**
     * Has no accessor here, so only ORMLite or Gson reflection reads or writes it.
     */
    @DatabaseField(columnName = "disable")
    private boolean disable;

    /**
     * setBody does not touch the body_* fields, and their setters do not touch body, so each must
     * be set on its own.
     */
    @DatabaseField(columnName = "body")
    private String body;

    @SerializedName("type")
    @DatabaseField(columnName = "body_type")
    private int bodyType;

    /**
     * content, nickname and profile from the body JSON each get their own text column.
     */
    @SerializedName("content")
    @DatabaseField(columnName = "body_content")
    private String bodyContent;

    @SerializedName("nickname")
    @DatabaseField(columnName = "body_nick_name")
    private String bodyNickName;

    @SerializedName("profile")
    @DatabaseField(columnName = "body_profile")
    private String bodyProfile;

    /**
     * app_id and class_id are read into ints; a missing key leaves 0.
     */
    @SerializedName("app_id")
    @DatabaseField(columnName = "body_app_id")
    private int bodyAppId;

    @SerializedName("class_id")
    @DatabaseField(columnName = "body_class_id")
    private int bodyClassId;

    /**
     * room_uuid and uuid are two separate body keys with separate columns; this class draws no
     * link between them.
     */
    @SerializedName("room_uuid")
    @DatabaseField(columnName = "body_room_uuid")
    private String bodyRoomUuid;

    @SerializedName("uuid")
    @DatabaseField(columnName = "body_uuid")
    private String bodyUuid;

    /**
     * Has a getter but no setter, so only the JSON key uids or the body_uids column fills it.
     */
    @SerializedName("uids")
    @DatabaseField(columnName = "body_uids")
    private String bodyUids;

    @SerializedName("image_width")
    @DatabaseField(columnName = "body_image_width")
    private int bodyImageWidth;

    @SerializedName("image_height")
    @DatabaseField(columnName = "body_image_height")
    private int bodyImageHeight;

    @SerializedName("voice_length")
    @DatabaseField(columnName = "body_voice_length")
    private int bodyVoiceLength;

    /**
     * Has no JSON key name but is stored as the local_path column.
     */
    @DatabaseField(columnName = "local_path")
    private String localPath;

    /**
     * Its getter is isAtMe, and its setter is named setIsAtMe.
     */
    @DatabaseField(columnName = "is_at_me")
    private boolean atMe;

    @DatabaseField(columnName = "group_name")
    private String groupName;

    /**
     * Only a setter exists; the flag is read back only through ORMLite or Gson.
     */
    @DatabaseField(columnName = "hide_recent_flag")
    private boolean hideRecentFlag;

    private int unreadCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public int getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(int currentUserId) {
        this.currentUserId = currentUserId;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    public Date getRealTime() {
        return realTime;
    }

    public void setRealTime(Date realTime) {
        this.realTime = realTime;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(int deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public int getAckedStatus() {
        return ackedStatus;
    }

    public void setAckedStatus(int ackedStatus) {
        this.ackedStatus = ackedStatus;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getBodyType() {
        return bodyType;
    }

    public void setBodyType(int bodyType) {
        this.bodyType = bodyType;
    }

    public String getBodyContent() {
        return bodyContent;
    }

    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }

    public String getBodyNickName() {
        return bodyNickName;
    }

    public void setBodyNickName(String bodyNickName) {
        this.bodyNickName = bodyNickName;
    }

    public String getBodyProfile() {
        return bodyProfile;
    }

    public void setBodyProfile(String bodyProfile) {
        this.bodyProfile = bodyProfile;
    }

    public int getBodyAppId() {
        return bodyAppId;
    }

    public void setBodyAppId(int bodyAppId) {
        this.bodyAppId = bodyAppId;
    }

    public int getBodyClassId() {
        return bodyClassId;
    }

    public void setBodyClassId(int bodyClassId) {
        this.bodyClassId = bodyClassId;
    }

    public String getBodyRoomUuid() {
        return bodyRoomUuid;
    }

    public void setBodyRoomUuid(String bodyRoomUuid) {
        this.bodyRoomUuid = bodyRoomUuid;
    }

    public String getBodyUuid() {
        return bodyUuid;
    }

    public void setBodyUuid(String bodyUuid) {
        this.bodyUuid = bodyUuid;
    }

    public String getBodyUids() {
        return bodyUids;
    }

    public int getBodyImageWidth() {
        return bodyImageWidth;
    }

    public void setBodyImageWidth(int bodyImageWidth) {
        this.bodyImageWidth = bodyImageWidth;
    }

    public int getBodyImageHeight() {
        return bodyImageHeight;
    }

    public void setBodyImageHeight(int bodyImageHeight) {
        this.bodyImageHeight = bodyImageHeight;
    }

    public int getBodyVoiceLength() {
        return bodyVoiceLength;
    }

    public void setBodyVoiceLength(int bodyVoiceLength) {
        this.bodyVoiceLength = bodyVoiceLength;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isAtMe() {
        return atMe;
    }

    public void setIsAtMe(boolean atMe) {
        this.atMe = atMe;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHideRecentFlag(boolean hideRecentFlag) {
        this.hideRecentFlag = hideRecentFlag;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
