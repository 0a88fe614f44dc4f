/*
 * Parses the reply to creating a student leave: "studentleave" becomes a StudentLeave with a
 * dateline, a reason and a status.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClassesCreateStudentLeaveResponse extends InterfaceResponse implements Serializable {

    @SerializedName("studentleave")
    private StudentLeave studentleave;

    public StudentLeave getStudentleave() {
        return studentleave;
    }

    public static class StudentLeave implements Serializable {
        /**
         * The Java name dateLine differs in case from the JSON key "dateline"; the annotation
         * links them, so the key string must not change.
         */
        @SerializedName("dateline")
        private int dateLine;

        @SerializedName("reason")
        private String reason;

        /**
         * Raw int status passed through; no meanings are assigned here.
         */
        @SerializedName("status")
        private int status;

        public int getDateLine() {
            return dateLine;
        }

        public String getReason() {
            return reason;
        }

        public int getStatus() {
            return status;
        }
    }
}
