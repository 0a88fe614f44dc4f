/*
 * Holds a shoe binding parsed from JSON: address, time, the student's avatar string and a list of
 * the bound shoes. The nested StudentShoe keeps each shoe's code and battery as strings.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A pair of smart shoes bound to a student.
 */
public class StudentYunduoBind implements Serializable {

    @SerializedName("address")
    private String address;

    @SerializedName("dateline")
    private long dateline;

    @SerializedName("student_avatar")
    private String studentAvatar;

    /**
     * Has no initializer, so it stays null when the key is absent from the payload.
     */
    @SerializedName("student_shoe")
    private List<StudentShoe> studentShoe;

    public String getAddress() {
        return address;
    }

    public long getDateline() {
        return dateline;
    }

    public String getStudentAvatar() {
        return studentAvatar;
    }

    public List<StudentShoe> getStudentShoe() {
        return studentShoe;
    }

    public static class StudentShoe implements Serializable {

        @SerializedName("shoe_code")
        private String shoeCode;

        /**
         * Kept as a string, so any numeric use needs parsing by the caller.
         */
        @SerializedName("battery")
        private String battery;

        public String getShoeCode() {
            return shoeCode;
        }

        public String getBattery() {
            return battery;
        }
    }
}
