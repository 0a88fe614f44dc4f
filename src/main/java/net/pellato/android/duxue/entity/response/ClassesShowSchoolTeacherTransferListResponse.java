/*
 * Parses a teacher transfer list: the camelCase "schoolTeacherTransfers" array becomes
 * SchoolTeacherTransfers records, each a uid with a student name.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ClassesShowSchoolTeacherTransferListResponse extends InterfaceResponse implements Serializable {

    /**
     * Null if the key is missing; the key string must keep its exact camelCase spelling.
     */
    @SerializedName("schoolTeacherTransfers")
    private List<SchoolTeacherTransfers> schoolTeacherTransfers;

    public List<SchoolTeacherTransfers> getSchoolTeacherTransfers() {
        return schoolTeacherTransfers;
    }

    /**
     * Each instance is one list element despite the plural name.
     */
    public static class SchoolTeacherTransfers implements Serializable {
        @SerializedName("uid")
        private int uid;

        @SerializedName("student_name")
        private String studentName;

        public int getUid() {
            return uid;
        }

        public String getStudentName() {
            return studentName;
        }
    }
}
