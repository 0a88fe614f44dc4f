/*
 * Holds one join request for a class, parsed from JSON. The status can be overwritten locally, and
 * check is a separate flag with no JSON key name.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A class a teacher asked to join, with the state of the request.
 */
public class SchoolClassAudit implements Serializable {

    @SerializedName("class_id")
    private int classId;

    @SerializedName("class_name")
    private String className;

    @SerializedName("status")
    private int status;

    /**
     * Starts false and changes only through setCheck.
     */
    private boolean check;

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
