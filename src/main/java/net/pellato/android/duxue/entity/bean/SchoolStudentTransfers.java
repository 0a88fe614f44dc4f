/*
 * Holds one entry of the pick-up list parsed from JSON. Names and phone are read-only. isDefault
 * and isToday are int flags that callers can overwrite after parsing.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * A person allowed to pick a student up from school.
 */
public class SchoolStudentTransfers implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("transfer_name")
    private String transferName;

    @SerializedName("relation")
    private String relation;

    @SerializedName("telephone")
    private String telephone;

    /**
     * Kept as a raw map instead of Contact.Avatar, so callers read entries by key. Gson's default
     * map adapter turns JSON numbers in it into Double.
     */
    @SerializedName("avatar")
    private Map<String, Object> avatar;

    /**
     * An int flag rather than a boolean, so callers compare it to a number; setIsDefault
     * overwrites it locally.
     */
    @SerializedName("is_default")
    private int isDefault;

    @SerializedName("is_today")
    private int isToday;

    public int getId() {
        return id;
    }

    public String getTransferName() {
        return transferName;
    }

    public String getRelation() {
        return relation;
    }

    public String getTelephone() {
        return telephone;
    }

    public Map<String, Object> getAvatar() {
        return avatar;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getIsToday() {
        return isToday;
    }

    public void setIsToday(int isToday) {
        this.isToday = isToday;
    }
}
