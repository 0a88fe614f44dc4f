/*
 * A timestamp paired with a temperature kept as text, set once by the constructor or by Gson
 * through the time_stamp and temperature keys; there are no setters.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The highest temperature measured in one save interval.
 */
public class BabyTemperatureHistory implements Serializable {

    @SerializedName("time_stamp")
    private long timeStamp;

    /**
     * Stored as a String, so callers must parse it before comparing or averaging.
     */
    @SerializedName("temperature")
    private String temperature;

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getTemperature() {
        return temperature;
    }

    public BabyTemperatureHistory(long timeStamp, String temperature) {
        this.timeStamp = timeStamp;
        this.temperature = temperature;
    }
}
