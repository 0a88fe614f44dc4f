/*
 * Lists each student who sat one exam, with their score, grade name and grade level, under the
 * "schoolStudentExams" key. The list is held as a Collection of the inner Student type and is null
 * when the key is missing. Student's string fields and its numeric scores pass through from JSON
 * unchanged.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

/**
 * 查看某次考试详情
 * */
public class ApiExamsClassExamDetailResponse extends InterfaceResponse implements Serializable{
    /**
     * Typed as Collection, so callers can iterate it but cannot index it without copying.
     */
    @SerializedName(value="schoolStudentExams")/**schoolStudentExams**/
    private Collection<Student> schoolStudentExams;//参加考试的孩子列表

    public Collection<Student> getSchoolStudentExams() {
        return schoolStudentExams;
    }

    public void setSchoolStudentExams(Collection<Student> schoolStudentExams) {
        this.schoolStudentExams = schoolStudentExams;
    }
    /**
     * A non-static inner class, so it is Serializable only because the enclosing response is. This
     * class's getters and setters are declared out of field order.
     */
    public class Student implements Serializable{
        @SerializedName(value="student_id")/**student_id**/
        private int studentId;//孩子ID
        @SerializedName(value="student_name")/**student_name**/
        private String studentName;//孩子名称
        /**
         * A String rather than an int, so student numbers keep any leading zeros or letters sent
         * by the server.
         */
        @SerializedName(value="student_number")/**student_number**/
        private String studentNumber;//孩子学号
        @SerializedName(value="exam_id")/**exam_id**/
        private int examId;//考试id
        @SerializedName(value="exam_info")/**exam_info**/
        private String examInfo;//考试名称
        /**
         * The grade name string. Which numeric level it matches comes separately through
         * levelScore and levelType.
         */
        @SerializedName(value="score_phase")/**score_phase**/
        private String scorePhase;//评级
        /**
         * A double, so fractional scores survive. levelScore, by contrast, is an int.
         */
        @SerializedName(value="exam_score")/**exam_score**/
        private double examScore;//最后得分
        /**
         * An int here, while AvgScore.levelScore and SchoolExamLevel.levelScore are doubles. Gson
         * fails on a fractional JSON value for an int field.
         */
        @SerializedName(value="level_score")/**level_score**/
        private int levelScore;//评级所对应的分数
        /**
         * No codes are defined in this class. A missing key leaves 0.
         */
        @SerializedName(value="level_type")/**level_type**/
        private int levelType;//评级类型

        public String getExamInfo() {
			return examInfo;
		}

		public void setExamInfo(String examInfo) {
			this.examInfo = examInfo;
		}

		public int getExamId() {
            return examId;
        }

        public void setExamId(int examId) {
            this.examId = examId;
        }

        public double getExamScore() {
            return examScore;
        }

        public void setExamScore(double examScore) {
            this.examScore = examScore;
        }

        public int getLevelScore() {
            return levelScore;
        }

        public void setLevelScore(int levelScore) {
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

        public int getStudentId() {
            return studentId;
        }

        public void setStudentId(int studentId) {
            this.studentId = studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public String getStudentNumber() {
            return studentNumber;
        }

        public void setStudentNumber(String studentNumber) {
            this.studentNumber = studentNumber;
        }
    }
}
