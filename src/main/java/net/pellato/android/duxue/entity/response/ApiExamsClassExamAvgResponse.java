/*
 * Carries a class's latest exam average, the school's exam grading levels, and the history of
 * class averages for charting. AvgScore describes one exam's class average together with its grade
 * name, level score and pass or fail type. SchoolExamLevel lists the grade bands and their scores.
 * The getters return the raw fields, so any list or object whose key is missing is null.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 班级成绩讨论的近期成绩,老师列表里面
 * */
public class ApiExamsClassExamAvgResponse extends InterfaceResponse implements Serializable{

    /**
     * The Java field name avgScore appears both here, holding an AvgScore object, and inside
     * AvgScore as a double. The key is camelCase "avgScore".
     */
    @SerializedName(value = "avgScore")
    private AvgScore avgScore;//班级最近一次平均成绩
    /**
     * Declared as ArrayList rather than List, so callers get index access and Gson builds an
     * ArrayList.
     */
    @SerializedName(value = "schoolExamLevels")
    private ArrayList<SchoolExamLevel> schoolExamLevels;//考试学校评级列表
    /**
     * A list of the same AvgScore type as the latest average, so each history entry carries its
     * own grade fields.
     */
    @SerializedName(value = "historyAvgScores")
    private ArrayList<AvgScore> historyAvgScores;//班级平均成绩历史

    public AvgScore getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(AvgScore avgScore) {
        this.avgScore = avgScore;
    }

    public ArrayList<AvgScore> getHistoryAvgScores() {
        return historyAvgScores;
    }

    public void setHistoryAvgScores(ArrayList<AvgScore> historyAvgScores) {
        this.historyAvgScores = historyAvgScores;
    }

    public ArrayList<SchoolExamLevel> getSchoolExamLevels() {
        return schoolExamLevels;
    }

    public void setSchoolExamLevels(ArrayList<SchoolExamLevel> schoolExamLevels) {
        this.schoolExamLevels = schoolExamLevels;
    }

    /**
     * A non-static inner class used both as the single latest average and as each history item.
     */
    public class AvgScore implements Serializable{
        @SerializedName(value = "exam_id")
        private int examId;//该次考试id
        @SerializedName(value = "avg_score")
        private double avgScore;//该次考试班级平均成绩
        @SerializedName(value = "exam_name")
        private String examName;//考试名称
        /**
         * A long here, while exam dates in ApiExamsClassExamStatisticsResponse and comment
         * datelines are int.
         */
        @SerializedName(value = "exam_date")
        private long examDate;//考试时间戳
        /**
         * Received as a String, so the JSON value is not parsed into a number.
         */
        @SerializedName(value = "avg_percentage")
        private String avgPercentage;//换算成百分比
        @SerializedName(value = "avg_phase")
        private String avgPhase;//平均分所对应的评级
        @SerializedName(value = "exam_score")
        private double examScore;//该次考试总分
        @SerializedName(value = "level_score")
        private double levelScore;//所在评级的分数
        /**
         * Takes only the two codes named above. A missing key leaves 0, which reads as passing.
         */
        @SerializedName(value = "level_type")
        private int levelType;//表示该评级是否是合格评级或者不合格评级，0是合格，1是不合格

        public String getAvgPercentage() {
            return avgPercentage;
        }

        public void setAvgPercentage(String avgPercentage) {
            this.avgPercentage = avgPercentage;
        }

        public String getAvgPhase() {
            return avgPhase;
        }

        public void setAvgPhase(String avgPhase) {
            this.avgPhase = avgPhase;
        }

        /**
         * Returns the double score for this exam. The outer getAvgScore returns the whole AvgScore
         * object instead.
         */
        public double getAvgScore() {
            return avgScore;
        }

        public void setAvgScore(double avgScore) {
            this.avgScore = avgScore;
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

        public String getExamName() {
            return examName;
        }

        public void setExamName(String examName) {
            this.examName = examName;
        }

        public long getExamDate() {
            return examDate;
        }

        public void setExamDate(long examDate) {
            this.examDate = examDate;
        }
    }

    /**
     * One grading band from the school's list. Its levelScore is a double, unlike the int
     * levelScore in the exam detail and phase responses.
     */
    public class SchoolExamLevel implements Serializable{
        @SerializedName(value = "level_name")
        private String levelName;//评级名称
        /**
         * 0 groups the passing and middle bands and 1 groups the failing and poor bands, so a
         * missing key counts as 0.
         */
        @SerializedName(value = "level_type")
        private int levelType;//表示该评级是否是合格评级/中等评级或者不合格评级/差评级，0是合格/中等，1是不合格/差评级
        @SerializedName(value = "level_score")
        private double levelScore;//该评级的分数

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

        public int getLevelType() {
            return levelType;
        }

        public void setLevelType(int levelType) {
            this.levelType = levelType;
        }
        
    }
}
