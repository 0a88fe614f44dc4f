/*
 * Parses step summaries. The top-level "studentYunduoSummarys" array becomes StudentYunduoSummary
 * records, each holding one student's totals and its own nested list of StudentYunduoSummaries
 * entries, which pair a dateline with a step count. Only the praise count and the praise flag can
 * change after parsing, so a caller can update those two on a summary it already holds while every
 * other value stays as received.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ApiYunduoSummaryResponse extends InterfaceResponse implements Serializable {

    @SerializedName("studentYunduoSummarys")
    private List<StudentYunduoSummary> studentYunduoSummarys;

    public List<StudentYunduoSummary> getStudentYunduoSummarys() {
        return studentYunduoSummarys;
    }

    /**
     * Per-entry record nested in StudentYunduoSummary; the plural name belongs to this element
     * type, not to a list.
     */
    public static class StudentYunduoSummaries implements Serializable {
        @SerializedName("dateline")
        private int dateline;

        @SerializedName("steps")
        private int steps;

        public int getDateline() {
            return dateline;
        }

        public int getSteps() {
            return steps;
        }
    }

    public static class StudentYunduoSummary implements Serializable {
        @SerializedName("student_id")
        private int studentId;

        @SerializedName("student_name")
        private String studentName;

        @SerializedName("student_avatar")
        private String studentAvatar;

        @SerializedName("class_name")
        private String className;

        @SerializedName("steps")
        private int steps;

        /**
         * The only floating value here: Gson accepts integral or fractional JSON numbers for it,
         * while int fields such as miles reject fractions.
         */
        @SerializedName("calorific")
        private double calorific;

        @SerializedName("miles")
        private int miles;

        @SerializedName("tracing")
        private String tracing;

        @SerializedName("praise_count")
        private int praiseCount;

        /**
         * Gson expects a JSON true or false literal here; a missing key leaves false.
         */
        @SerializedName("is_praise")
        private boolean praise;

        @SerializedName("studentYunduoSummaries")
        private List<StudentYunduoSummaries> studentYunduoSummaries;

        public int getStudentId() {
            return studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public String getStudentAvatar() {
            return studentAvatar;
        }

        public String getClassName() {
            return className;
        }

        public int getSteps() {
            return steps;
        }

        public double getCalorific() {
            return calorific;
        }

        public int getMiles() {
            return miles;
        }

        public String getTracing() {
            return tracing;
        }

        public int getPraiseCount() {
            return praiseCount;
        }

        /**
         * Neither this setter nor setPraise adjusts the other, so a caller toggling praise sets
         * both; for example, setPraise(true) followed by setPraiseCount(getPraiseCount() + 1)
         * turns a count of 4 into 5.
         */
        public void setPraiseCount(int praiseCount) {
            this.praiseCount = praiseCount;
        }

        public boolean isPraise() {
            return praise;
        }

        public void setPraise(boolean praise) {
            this.praise = praise;
        }

        public List<StudentYunduoSummaries> getStudentYunduoSummaries() {
            return studentYunduoSummaries;
        }
    }
}
