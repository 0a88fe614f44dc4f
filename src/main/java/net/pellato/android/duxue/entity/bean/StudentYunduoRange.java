/*
 * Holds one fence as parsed from JSON, all read-only. The radius and coordinates come as raw
 * strings and are not parsed here, so callers must convert them before computing distances.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A fence (range) around a place, set for a student wearing smart shoes.
 */
public class StudentYunduoRange implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("range_name")
    private String rangeName;

    /**
     * A string, not a number; a value such as "500" must be parsed before use.
     */
    @SerializedName("range_radius")
    private String rangeRadius;

    @SerializedName("address")
    private String address;

    /**
     * Coordinates as one unparsed string.
     */
    @SerializedName("coor")
    private String coor;

    @SerializedName("dateline")
    private long dateline;

    /**
     * Count taken as-is from the payload.
     */
    @SerializedName("sign_count")
    private int signCount;

    public int getId() {
        return id;
    }

    public String getRangeName() {
        return rangeName;
    }

    public String getRangeRadius() {
        return rangeRadius;
    }

    public String getAddress() {
        return address;
    }

    public String getCoor() {
        return coor;
    }

    public long getDateline() {
        return dateline;
    }

    public int getSignCount() {
        return signCount;
    }
}
