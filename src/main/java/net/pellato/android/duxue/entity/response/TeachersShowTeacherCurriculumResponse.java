/*
 * Gson reads the "curriculums" array into Curriculum entries, each a curriculum_id and a
 * curriculum_name. Callers may also set both after parsing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TeachersShowTeacherCurriculumResponse extends InterfaceResponse implements Serializable {

    @SerializedName("curriculums")
    private List<Curriculum> curriculums;

    public List<Curriculum> getCurriculums() {
        return curriculums;
    }

    public class Curriculum implements Serializable {
        /**
         * This is an int, so an entry without curriculum_id reads as 0.
         */
        @SerializedName("curriculum_id")
        private int curriculumId;

        @SerializedName("curriculum_name")
        private String curriculumName;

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

        /** The row text of the curriculum chooser's list. */
        @Override
        public String toString() {
            // Returns null, not an empty string, when curriculum_name was absent from the JSON.
            return curriculumName;
        }
    }
}
