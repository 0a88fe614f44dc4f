/*
 * Gson reads the "school_grades" array into SchoolGrade pairs of a grade_id and a grade_name,
 * exposed only through getters.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TeachersShowSchoolGradeResponse extends InterfaceResponse implements Serializable {

    @SerializedName("school_grades")
    private List<SchoolGrade> schoolGrades;

    public List<SchoolGrade> getSchoolGrades() {
        return schoolGrades;
    }

    public static class SchoolGrade implements Serializable {
        /**
         * This is an int, so an entry without grade_id reads as 0; the list is null when
         * "school_grades" is missing.
         */
        @SerializedName("grade_id")
        private int gradeId;

        @SerializedName("grade_name")
        private String gradeName;

        public int getGradeId() {
            return gradeId;
        }

        public String getGradeName() {
            return gradeName;
        }
    }
}
