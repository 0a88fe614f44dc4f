/*
 * Holds the reply listing apply records tied to class relatives. Gson fills classApplies from the
 * "class_applies" array, one ClassApply per element, and callers read them back only through
 * getters, since no field can be set after parsing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

public class ApiClassesRelativeApplyResponse extends InterfaceResponse implements Serializable {

    /**
     * Stays null when the reply has no "class_applies" key, while an empty JSON array gives an
     * empty list, so callers must tell the two apart.
     */
    @SerializedName("class_applies")
    private List<ClassApply> classApplies;

    public List<ClassApply> getClassApplies() {
        return classApplies;
    }

    /**
     * Each id field is an int, so a JSON value with a fraction or outside int range makes Gson
     * fail the whole parse, not just this record.
     */
    public static class ClassApply implements Serializable {
        @SerializedName("id")
        private int id;

        @SerializedName("class_id")
        private int classId;

        @SerializedName("student_id")
        private int studentId;

        @SerializedName("avatar")
        private Contact.Avatar avatar;

        @SerializedName("real_name")
        private String realName;

        @SerializedName("relative_name")
        private String relativeName;

        @SerializedName("student_name")
        private String studentName;

        public int getId() {
            return id;
        }

        public int getClassId() {
            return classId;
        }

        public int getStudentId() {
            return studentId;
        }

        public Contact.Avatar getAvatar() {
            return avatar;
        }

        public String getRealName() {
            return realName;
        }

        public String getRelativeName() {
            return relativeName;
        }

        public String getStudentName() {
            return studentName;
        }
    }
}
