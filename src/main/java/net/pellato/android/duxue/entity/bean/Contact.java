/*
 * Serves as one record shape for two stores: Gson fills it from server JSON keys, and ORMLite maps
 * the annotated subset to columns of a local table. Fields with only a JSON key (birthdate,
 * background, invitations, parents, students) are empty again when a row is reloaded. Fields with
 * only a column (draft, newAtMe, dateTime) carry no SerializedName. The nested Avatar is stored as
 * one serialized column. Several fields have getters but no setters, so Gson or ORMLite reflection
 * is what fills them.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.entity.response.ApiClassesAddressBookResponse;

/**
 * A person or chat room as the server sends it (users, teachers, students, parents, rooms), also
 * cached per current user in the contact table.
 */
@DatabaseTable
public class Contact implements Serializable {

    /**
     * _id is the row key that ORMLite generates on insert, and it is separate from the server id
     * below. contact_id carries no unique constraint, so the column definitions do not stop
     * several rows from sharing one server id.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    /**
     * The server id is stored under the column name contact_id rather than id, so queries on this
     * table must use that name.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "contact_id")
    private int id;

    @SerializedName("uuid")
    @DatabaseField(columnName = "uuid")
    private String uuid;

    @SerializedName("screen_name")
    @DatabaseField(columnName = "screen_name")
    private String screenName;

    @SerializedName("screen_pinyin")
    @DatabaseField(columnName = "screen_pinyin")
    private String screenPinyin;

    @SerializedName("real_name")
    @DatabaseField(columnName = "real_name")
    private String realName;

    @SerializedName("login_name")
    @DatabaseField(columnName = "login_name")
    private String loginName;

    /**
     * Avatar goes into a single column as a Java-serialized blob, so its small and large strings
     * cannot be filtered in SQL. Changing the Avatar class shape affects how rows already stored
     * are read back.
     */
    @SerializedName("avatar")
    @DatabaseField(columnName = "avatar", dataType = DataType.SERIALIZABLE)
    private Avatar avatar;

    @SerializedName("sign")
    @DatabaseField(columnName = "sign")
    private String sign;

    @SerializedName("email")
    @DatabaseField(columnName = "email")
    private String email;

    @SerializedName("telephone")
    @DatabaseField(columnName = "telephone")
    private String telephone;

    @SerializedName("gender")
    @DatabaseField(columnName = "gender")
    private String gender;

    /**
     * birthdate and background have no column, so a Contact read back from the table holds 0 and
     * null here.
     */
    @SerializedName("birthdate")
    private long birthdate;

    @SerializedName("background")
    private String background;

    @SerializedName("type")
    @DatabaseField(columnName = "type")
    private int type;

    @SerializedName("class_id")
    @DatabaseField(columnName = "class_id")
    private int classId;

    @SerializedName("class_name")
    @DatabaseField(columnName = "class_name")
    private String className;

    @SerializedName("student_id")
    @DatabaseField(columnName = "student_id")
    private int studentId;

    @SerializedName("student_name")
    @DatabaseField(columnName = "student_name")
    private String studentName;

    @SerializedName("app_id")
    @DatabaseField(columnName = "app_id")
    private int appId;

    @SerializedName("easemob_id")
    @DatabaseField(columnName = "easemob_id")
    private String easemobId;

    @SerializedName("room_name")
    @DatabaseField(columnName = "room_name")
    private String roomName;

    @SerializedName("room_uuid")
    @DatabaseField(columnName = "room_uuid")
    private String roomUuid;

    /**
     * roomType is a plain int. The ROOM_TYPE values below are the only named ones, and any other
     * number is stored unchanged.
     */
    @SerializedName("room_type")
    @DatabaseField(columnName = "room_type")
    private int roomType;

    @SerializedName("intro")
    @DatabaseField(columnName = "intro")
    private String intro;

    @SerializedName("is_owner")
    @DatabaseField(columnName = "is_owner")
    private boolean owner;

    /**
     * Nothing in this class fills currentUserId. A row saved without setCurrentUserId or a
     * matching JSON key keeps 0 in this column.
     */
    @SerializedName("current_user_id")
    @DatabaseField(columnName = "current_user_id")
    private int currentUserId;

    @SerializedName("qq")
    @DatabaseField(columnName = "qq")
    private String qq;

    /**
     * createAt is kept as the server's string and is not parsed into a date, so ordering by this
     * column orders the text.
     */
    @SerializedName("create_at")
    @DatabaseField(columnName = "create_at")
    private String createAt;

    @SerializedName("location")
    @DatabaseField(columnName = "location")
    private String location;

    @SerializedName("location_id")
    @DatabaseField(columnName = "location_id")
    private String locationId;

    /**
     * draft, newAtMe and dateTime have columns but no SerializedName key. Their values come from
     * the setters or from the stored row.
     */
    @DatabaseField(columnName = "draft")
    private String draft;

    @DatabaseField(columnName = "new_at_me")
    private boolean newAtMe;

    @DatabaseField(columnName = "date_time")
    private Date dateTime;

    /**
     * The JSON key show_chat and the column is_show_chat differ, so renaming one leaves the other
     * as it is. Only a getter exists, so the value comes from Gson or from the stored row.
     */
    @SerializedName("show_chat")
    @DatabaseField(columnName = "is_show_chat")
    private boolean showChat;

    /**
     * family has a setter but no getter here. Its value reaches the is_family column and JSON, but
     * this class offers no accessor to read it back.
     */
    @SerializedName("is_family")
    @DatabaseField(columnName = "is_family")
    private boolean family;

    /**
     * These three lists have JSON keys only, so they are null after loading from the table.
     * parents and students nest further Contact objects, which may carry lists of their own.
     */
    @SerializedName("invitations")
    private List<ApiClassesAddressBookResponse.Invitation> invitations;

    @SerializedName("parents")
    private List<Contact> parents;

    @SerializedName("students")
    private List<Contact> students;

    /**
     * get_id returns 0 until ORMLite has inserted the row and assigned the generated key.
     */
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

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

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenPinyin() {
        return screenPinyin;
    }

    public void setScreenPinyin(String screenPinyin) {
        this.screenPinyin = screenPinyin;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * loginName, gender, className, studentId, studentName, qq and createAt have getters but no
     * setters, so only Gson or ORMLite fill them.
     */
    public String getLoginName() {
        return loginName;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getGender() {
        return gender;
    }

    public long getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(long birthdate) {
        this.birthdate = birthdate;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getEasemobId() {
        return easemobId;
    }

    public void setEasemobId(String easemobId) {
        this.easemobId = easemobId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomUuid() {
        return roomUuid;
    }

    public void setRoomUuid(String roomUuid) {
        this.roomUuid = roomUuid;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public int getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(int currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getQq() {
        return qq;
    }

    public String getCreateAt() {
        return createAt;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public boolean isNewAtMe() {
        return newAtMe;
    }

    public void setNewAtMe(boolean newAtMe) {
        this.newAtMe = newAtMe;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public boolean isShowChat() {
        return showChat;
    }

    public void setFamily(boolean family) {
        this.family = family;
    }

    public List<ApiClassesAddressBookResponse.Invitation> getInvitations() {
        return invitations;
    }

    public List<Contact> getParents() {
        return parents;
    }

    public List<Contact> getStudents() {
        return students;
    }

    /**
     * Interface fields are implicitly public static final, so these two values act as constants: 1
     * and 2.
     */
    public interface ROOM_TYPE {
        int ROOM_CLASS = 1;
        int ROOM_SCHOOL = 2;
    }

    /**
     * Avatar is an inner class, not static, so each instance is tied to an enclosing Contact. Its
     * small and large strings are unchecked and are null when the JSON omits them.
     */
    public class Avatar implements Serializable {

        @SerializedName("small")
        private String small;

        @SerializedName("large")
        private String large;

        public String getSmall() {
            return small;
        }

        public void setSmall(String small) {
            this.small = small;
        }

        public String getLarge() {
            return large;
        }

        public void setLarge(String large) {
            this.large = large;
        }
    }
}
