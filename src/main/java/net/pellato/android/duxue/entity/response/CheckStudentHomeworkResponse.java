/*
 * Holds the server's reply to a homework check, read from JSON by Gson. The homework_user object
 * becomes the inner SchoolStudentHomework, which keeps its dateline, homework ID and user ID as
 * plain ints. The class extends InterfaceResponse, so any fields that base type declares are
 * filled from the same JSON object.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

public class CheckStudentHomeworkResponse extends InterfaceResponse {

    /**
     * The JSON key homework_user differs from the field name, so the annotation value, not the
     * field name, decides what Gson reads.
     */
    @SerializedName("homework_user")
    private SchoolStudentHomework schoolStudentHomework;

    public SchoolStudentHomework getSchoolStudentHomework() {
        return schoolStudentHomework;
    }

    public void setSchoolStudentHomework(SchoolStudentHomework schoolStudentHomework) {
        this.schoolStudentHomework = schoolStudentHomework;
    }

    /**
     * All three fields are int and have no annotation-free extras, so a missing key leaves that
     * field at 0.
     */
    public class SchoolStudentHomework {

        @SerializedName("dateline")
        private int dateline;

        @SerializedName("homework_id")
        private int homeworkId;

        @SerializedName("uid")
        private int uid;

        public int getDateline() {
            return dateline;
        }

        public void setDateline(int dateline) {
            this.dateline = dateline;
        }

        public int getHomeworkId() {
            return homeworkId;
        }

        public void setHomeworkId(int homeworkId) {
            this.homeworkId = homeworkId;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }
    }
}
