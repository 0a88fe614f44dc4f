/*
 * Feeds charts of grade distributions across several exams. Each StudentExam names an exam and a
 * subject and holds a list of Phase entries, and each Phase gives one grade level, its score and
 * how many students reached it. The data nests from the response through StudentExam to Phase, and
 * no getter fills in defaults.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级老师评论页图表
 * */
public class ApiExamsClassExamStatisticsResponse extends InterfaceResponse implements Serializable{
	/**
	 * Uses the same "schoolStudentExams" key as the detail and phase responses, but here each item
	 * is a per-exam StudentExam.
	 */
	@SerializedName(value="schoolStudentExams")/**schoolStudentExams**/
	private List<StudentExam> schoolStudentExams;

	public List<StudentExam> getSchoolStudentExams() {
		return schoolStudentExams;
	}

	public void setSchoolStudentExams(List<StudentExam> schoolStudentExams) {
		this.schoolStudentExams = schoolStudentExams;
	}
	
	/**
	 * A non-static inner class, so it is Serializable only because the enclosing response is.
	 */
	public class StudentExam implements Serializable{
		
		/**
		 * An int here, while AvgScore.examDate is a long.
		 */
		@SerializedName(value="exam_date")/**exam_date**/
		private int examDate;
		
		@SerializedName(value="exam_name")/**exam_name**/
		private String examName;
		
		/**
		 * The subject id; curriculumName carries its display name.
		 */
		@SerializedName(value="curriculum_id")/**curriculum_id**/
		private int curriculumId;//学科
		@SerializedName(value="curriculum_name")/**curriculum_name**/
		private String curriculumName;
		
		/**
		 * Declared as ArrayList and null when the "list" key is missing. Each entry is one grade
		 * level for this exam.
		 */
		@SerializedName(value="list")/**list**/
		private ArrayList<Phase> list;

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

		public ArrayList<Phase> getList() {
			return list;
		}

		public void setList(ArrayList<Phase> list) {
			this.list = list;
		}
	}
	
	/**
	 * Same JSON shape as ExamLevel in ApiExamsClassExamPhaseResponse, so the same payload item
	 * fits either type.
	 */
	public class Phase implements Serializable{
		@SerializedName(value="level_score")/**level_score**/
		private int levelScore;
		
		/**
		 * The number of students at this level, taken from JSON unchanged.
		 */
		@SerializedName(value="score_number")/**score_number**/
		private int scoreNumber;
		
		@SerializedName(value="score_phase")/**score_phase**/
		private String scorePhase;

		public int getLevelScore() {
			return levelScore;
		}

		public void setLevelScore(int levelScore) {
			this.levelScore = levelScore;
		}

		public int getScoreNumber() {
			return scoreNumber;
		}

		public void setScoreNumber(int scoreNumber) {
			this.scoreNumber = scoreNumber;
		}

		public String getScorePhase() {
			return scorePhase;
		}

		public void setScorePhase(String scorePhase) {
			this.scorePhase = scorePhase;
		}

	}
}
