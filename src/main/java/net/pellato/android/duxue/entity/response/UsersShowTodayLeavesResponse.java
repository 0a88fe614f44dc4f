package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.Contact;

public class UsersShowTodayLeavesResponse extends InterfaceResponse implements Serializable {

    public static class Leaves implements Serializable {
        @SerializedName("avatar")
        private Contact.Avatar avatar;

        @SerializedName("student_name")
        private String studentName;

        @SerializedName("type_name")
        private String typeName;

        @SerializedName("reason")
        private String reason;

        @SerializedName("start_time")
        private int startTime;

        @SerializedName("end_time")
        private int endTime;

        public Contact.Avatar getAvatar() {
            return avatar;
        }

        public String getStudentName() {
            return studentName;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getReason() {
            return reason;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getEndTime() {
            return endTime;
        }
    }
}
