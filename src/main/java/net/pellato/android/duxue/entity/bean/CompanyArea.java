/*
 * Pairs an area name with its area number for Gson through plain getters and setters, with no
 * checks. A missing area_number key leaves the number at 0.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The city (area) a school lies in.
 */
public class CompanyArea implements Serializable {

    @SerializedName("area_name")
    private String areaName;

    @SerializedName("area_number")
    private int areaNumber;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getAreaNumber() {
        return areaNumber;
    }

    public void setAreaNumber(int areaNumber) {
        this.areaNumber = areaNumber;
    }
}
