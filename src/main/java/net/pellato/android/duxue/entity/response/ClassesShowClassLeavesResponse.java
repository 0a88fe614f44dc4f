/*
 * Parses a class's leave list: "leaves" becomes Leave records, and a top-level "is_charge" flag
 * sits beside them, read through isCharge(). Each Leave carries its id, the student's avatar and
 * name, a type name, a reason, start and end times, and a status, all read-only once parsed.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

public class ClassesShowClassLeavesResponse extends InterfaceResponse implements Serializable {

    @SerializedName("leaves")
    private List<Leave> leaves;

    /**
     * Applies to the whole reply, not to each leave; a missing key leaves false.
     */
    @SerializedName("is_charge")
    private boolean charge;

    public List<Leave> getLeaves() {
        return leaves;
    }

    public boolean isCharge() {
        return charge;
    }

    public static class Leave implements Serializable {
        @SerializedName("leave_id")
        private int leaveId;

        @SerializedName("avatar")
        private Contact.Avatar avatar;

        @SerializedName("student_name")
        private String studentName;

        @SerializedName("type_name")
        private String typeName;

        @SerializedName("reason")
        private String reason;

        /**
         * Both times are raw ints as sent; nothing here checks that startTime is at most endTime
         * or converts them to dates.
         */
        @SerializedName("start_time")
        private int startTime;

        @SerializedName("end_time")
        private int endTime;

        /**
         * Raw int status with no meanings assigned here.
         */
        @SerializedName("status")
        private int status;

        public int getLeaveId() {
            return leaveId;
        }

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

        public int getStatus() {
            return status;
        }
    }
}
