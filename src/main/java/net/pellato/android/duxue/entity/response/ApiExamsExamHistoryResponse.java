/*
 * Holds a parsed exam-history reply: Gson copies the JSON keys named in each @SerializedName into
 * two collections, one of grading levels and one of the student's exam records, and callers read
 * them back through the getters. The nested types are inner classes whose fields each carry an
 * explicit key, so a Java field can be renamed freely, while changing an annotation string changes
 * which JSON key is read. A key absent from the reply leaves its collection null and its numeric
 * fields at 0.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

public class ApiExamsExamHistoryResponse extends InterfaceResponse implements Serializable {

    /**
     * Declared as a Collection, which Gson fills with an ArrayList, so entries keep the order they
     * had in the JSON array.
     */
    @SerializedName("schoolExamLevels")
    private Collection<SchoolExamLevel> schoolExamLevels;

    @SerializedName("schoolStudentExams")
    private Collection<SchoolStudentExam> schoolStudentExams;

    public Collection<SchoolExamLevel> getSchoolExamLevels() {
        return schoolExamLevels;
    }

    public void setSchoolExamLevels(Collection<SchoolExamLevel> schoolExamLevels) {
        this.schoolExamLevels = schoolExamLevels;
    }

    public Collection<SchoolStudentExam> getSchoolStudentExams() {
        return schoolStudentExams;
    }

    public void setSchoolStudentExams(Collection<SchoolStudentExam> schoolStudentExams) {
        this.schoolStudentExams = schoolStudentExams;
    }

    /**
     * One grading level as sent under schoolExamLevels: a display name paired with its score.
     */
    public class SchoolExamLevel implements Serializable {
        @SerializedName("level_name")
        private String levelName;

        @SerializedName("level_score")
        private double levelScore;

        public double getLevelScore() {
            return levelScore;
        }

        public void setLevelScore(double levelScore) {
            this.levelScore = levelScore;
        }

        public String getLevelName() {
            return levelName;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }
    }

    /**
     * One exam result under schoolStudentExams; it carries its own level_score and level_type
     * alongside the exam's score and name.
     */
    public class SchoolStudentExam implements Serializable {

        @SerializedName("exam_info")
        private String examInfo;

        @SerializedName("exam_score")
        private double examScore;

        @SerializedName("exam_name")
        private String examName;

        /**
         * exam_date is read as a whole int; if the key is missing the value stays 0 rather than
         * null.
         */
        @SerializedName("exam_date")
        private int examDate;

        @SerializedName("level_score")
        private double levelScore;

        @SerializedName("level_type")
        private int levelType;

        /**
         * score_phase is kept as text, unlike the numeric exam_score beside it.
         */
        @SerializedName("score_phase")
        private String scorePhase;

        @SerializedName("exam_id")
        private int examId;

        public String getExamInfo() {
            return examInfo;
        }

        public void setExamInfo(String examInfo) {
            this.examInfo = examInfo;
        }

        public double getExamScore() {
            return examScore;
        }

        public void setExamScore(double examScore) {
            this.examScore = examScore;
        }

        public String getExamName() {
            return examName;
        }

        public void setExamName(String examName) {
            this.examName = examName;
        }

        public int getExamDate() {
            return examDate;
        }

        public void setExamDate(int examDate) {
            this.examDate = examDate;
        }

        public double getLevelScore() {
            return levelScore;
        }

        public void setLevelScore(double levelScore) {
            this.levelScore = levelScore;
        }

        public int getLevelType() {
            return levelType;
        }

        public void setLevelType(int levelType) {
            this.levelType = levelType;
        }

        public String getScorePhase() {
            return scorePhase;
        }

        public void setScorePhase(String scorePhase) {
            this.scorePhase = scorePhase;
        }

        public int getExamId() {
            return examId;
        }

        public void setExamId(int examId) {
            this.examId = examId;
        }
    }

}
