/*
 * Feeds a chart of how students spread across grade levels in one exam. Each ExamLevel pairs a
 * level score and grade name with the number of students in it. The list comes from the
 * "schoolStudentExams" key, the same key the exam detail response maps to Student items.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

/**
 * 班级老师评论页评级分布的图
 * */
public class ApiExamsClassExamPhaseResponse extends InterfaceResponse implements Serializable{
	/**
	 * Null when the key is absent. Typed as Collection, so its order is whatever the backing list
	 * that Gson builds keeps.
	 */
	@SerializedName(value="schoolStudentExams")/**schoolStudentExams**/
	private Collection<ExamLevel> schoolStudentExams;

	public Collection<ExamLevel> getSchoolStudentExams() {
		return schoolStudentExams;
	}

	public void setSchoolStudentExams(Collection<ExamLevel> schoolStudentExams) {
		this.schoolStudentExams = schoolStudentExams;
	}
	
	/**
	 * Has the same three keys as Phase in ApiExamsClassExamStatisticsResponse but is a separate
	 * type, so the two cannot be assigned to each other.
	 */
	public class ExamLevel implements Serializable{
		@SerializedName(value="level_score")/**level_score**/
		private int levelScore;
		/**
		 * A count of students in this level, with no range check.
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
