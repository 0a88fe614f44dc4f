/*
 * Parses a class's exam list: Gson turns the "schoolStudentExams" array into StudentExam records,
 * each holding an exam id, a name and a date.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ApiExamsClassExamListResponse extends InterfaceResponse implements Serializable {

    /**
     * This key is camelCase, unlike most keys in these replies, so the annotation string must
     * match it exactly or the list stays null.
     */
    @SerializedName("schoolStudentExams")
    private List<StudentExam> schoolStudentExams;

    public List<StudentExam> getSchoolStudentExams() {
        return schoolStudentExams;
    }

    public static class StudentExam implements Serializable {
        @SerializedName("exam_id")
        private int examId;

        @SerializedName("exam_name")
        private String examName;

        /**
         * Raw int as sent; no date conversion happens here.
         */
        @SerializedName("exam_date")
        private int examDate;

        public int getExamId() {
            return examId;
        }

        public String getExamName() {
            return examName;
        }

        public int getExamDate() {
            return examDate;
        }
    }
}
