/*
 * Maps a single student's profile: Gson turns the "student" object into Student, which carries an
 * avatar, a birthdate, a gender, the student's name and a list of parent contacts built from the
 * Contact bean.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

public class ApiClassesStudentResponse extends InterfaceResponse implements Serializable {

    @SerializedName("student")
    private Student student;

    public Student getStudent() {
        return student;
    }

    public static class Student implements Serializable {
        @SerializedName("avatar")
        private Contact.Avatar avatar;

        /**
         * Kept as the raw int sent; no conversion to a date happens here, so formatting is left to
         * the caller.
         */
        @SerializedName("birthdate")
        private int birthdate;

        @SerializedName("gender")
        private String gender;

        /**
         * Null when the key is absent; the getter hands back the list itself, so changes to it
         * alter this response.
         */
        @SerializedName("parents")
        private List<Contact> parents;

        @SerializedName("student_name")
        private String studentName;

        public Contact.Avatar getAvatar() {
            return avatar;
        }

        public int getBirthdate() {
            return birthdate;
        }

        public String getGender() {
            return gender;
        }

        public List<Contact> getParents() {
            return parents;
        }

        public String getStudentName() {
            return studentName;
        }
    }
}
