/*
 * Describes one class the user belongs to, filled by Gson from snake_case keys. All server fields
 * are read-only; msgCount alone can be changed after parsing. Equality and hashing use only id, so
 * sets and list lookups treat two objects with the same id as one class.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A class of the current user (as teacher or parent), with the school it belongs to.
 */
public class SchoolClass implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("app_id")
    private int appId;

    @SerializedName("class_name")
    private String className;

    @SerializedName("school_name")
    private String schoolName;

    @SerializedName("screen_name")
    private String screenName;

    @SerializedName("student_id")
    private int studentId;

    @SerializedName("uid")
    private int uid;

    @SerializedName("user_type")
    private int userType;

    @SerializedName("is_charge")
    private int isCharge;

    @SerializedName("is_use_sign_in")
    private int isUseSignIn;

    private int msgCount;

    public int getId() {
        return id;
    }

    public int getAppId() {
        return appId;
    }

    public String getClassName() {
        return className;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getScreenName() {
        return screenName;
    }

    public int getStudentId() {
        return studentId;
    }

    public int getUid() {
        return uid;
    }

    /**
     * Returns the int boxed as an Integer, so the result is never null.
     */
    public Integer getUserType() {
        return userType;
    }

    public int getIsCharge() {
        return isCharge;
    }

    public int getIsUseSignIn() {
        return isUseSignIn;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    @Override
    public boolean equals(Object o) {
        // Compares id alone: two objects with id 12 are equal even if their msgCount or names
        // differ.
        return o instanceof SchoolClass && ((SchoolClass) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashCode consistent with equals, since equal objects share an id.
        return id;
    }
}
