/*
 * Holds a parsed exam-statistics reply as one collection of per-exam records that Gson fills from
 * the schoolStudentExams key. Each record pairs the student's score and phase text with an average
 * score and average phase, plus the curriculum it belongs to. ApiExamsExamHistoryResponse reads
 * the same JSON key, but its elements are parsed into a different type whose level_type is an int,
 * so the two element types are not interchangeable.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

public class ApiExamsExamStatisticsResponse extends InterfaceResponse implements Serializable {

    /**
     * Gson builds an ArrayList for this Collection, keeping array order; a missing key leaves it
     * null.
     */
    @SerializedName("schoolStudentExams")
    private Collection<StudentExam> schoolStudentExams;

    public Collection<StudentExam> getSchoolStudentExams() {
        return schoolStudentExams;
    }

    public void setSchoolStudentExams(Collection<StudentExam> schoolStudentExams) {
        this.schoolStudentExams = schoolStudentExams;
    }

    public class StudentExam implements Serializable {

        @SerializedName("exam_info")
        private String examInfo;

        @SerializedName("exam_score")
        private double examScore;

        /**
         * curriculum_id and curriculum_name arrive as separate keys and are stored independently;
         * nothing here checks that they agree.
         */
        @SerializedName("curriculum_id")
        private int curriculumId;

        @SerializedName("curriculum_name")
        private String curriculumName;

        @SerializedName("exam_name")
        private String examName;

        @SerializedName("exam_date")
        private int examDate;

        /**
         * exam_percentage is stored as raw text, so any arithmetic on it needs parsing by the
         * caller.
         */
        @SerializedName("exam_percentage")
        private String examPercentage;

        /**
         * level_type is declared String here; Gson's String adapter also accepts a numeric JSON
         * value and stores its text.
         */
        @SerializedName("level_type")
        private String levelType;

        @SerializedName("score_phase")
        private String scorePhase;

        /**
         * avg_score and avg_phase are the numeric and text counterparts of exam_score and
         * score_phase; absent keys leave 0 and null.
         */
        @SerializedName("avg_score")
        private double avgScore;

        @SerializedName("avg_phase")
        private String avgPhase;

        public String getExamInfo() {
            return examInfo;
        }

        public void setExamInfo(String examInfo) {
            this.examInfo = examInfo;
        }

        public double getAvgScore() {
            return avgScore;
        }

        public void setAvgScore(double avgScore) {
            this.avgScore = avgScore;
        }

        public String getAvgPhase() {
            return avgPhase;
        }

        public void setAvgPhase(String avgPhase) {
            this.avgPhase = avgPhase;
        }

        public int getCurriculumId() {
            return curriculumId;
        }

        public void setCurriculumId(int curriculumId) {
            this.curriculumId = curriculumId;
        }

        public String getCurriculumName() {
            return curriculumName;
        }

        public void setCurriculumName(String curriculumName) {
            this.curriculumName = curriculumName;
        }

        public int getExamDate() {
            return examDate;
        }

        public void setExamDate(int examDate) {
            this.examDate = examDate;
        }

        public String getExamName() {
            return examName;
        }

        public void setExamName(String examName) {
            this.examName = examName;
        }

        public String getExamPercentage() {
            return examPercentage;
        }

        public void setExamPercentage(String examPercentage) {
            this.examPercentage = examPercentage;
        }

        public double getExamScore() {
            return examScore;
        }

        public void setExamScore(double examScore) {
            this.examScore = examScore;
        }

        public String getLevelType() {
            return levelType;
        }

        public void setLevelType(String levelType) {
            this.levelType = levelType;
        }

        public String getScorePhase() {
            return scorePhase;
        }

        public void setScorePhase(String scorePhase) {
            this.scorePhase = scorePhase;
        }

    }

}
