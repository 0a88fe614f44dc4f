/*
 * Holds the classes linked to the user's children, with school, student name and a status int per
 * class. Status is the only field that can change after parsing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ApiBabyClassesResponse extends InterfaceResponse implements Serializable {

    @SerializedName("classes")
    private List<Class> classes;

    public List<Class> getClasses() {
        return classes;
    }

    /**
     * This nested type is named Class, which shadows java.lang.Class inside this file, so any use
     * of the reflection class here needs its full name.
     */
    public static class Class implements Serializable {
        @SerializedName("class_id")
        private int classId;

        @SerializedName("class_name")
        private String className;

        @SerializedName("school_name")
        private String schoolName;

        @SerializedName("student_name")
        private String studentName;

        @SerializedName("status")
        private int status;

        public int getClassId() {
            return classId;
        }

        public String getClassName() {
            return className;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getStudentName() {
            return studentName;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Lets a caller update the status locally; every other field stays as parsed.
         */
        public void setStatus(int status) {
            this.status = status;
        }
    }
}
