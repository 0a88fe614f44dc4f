/*
 * Holds the class address book payload that Gson fills from JSON by the @SerializedName keys, on
 * top of whatever InterfaceResponse carries. The response wraps one ClassAddressBook, which groups
 * babies, teachers, students, new parents, the viewer's charge flag and user type, and an
 * Invitation. Every list getter in both inner classes replaces a null list with a new empty
 * ArrayList and keeps it, so callers can iterate without null checks. Invitation is also the
 * payload type of ApiClassesInvitationResponse, and its isNull method tells a zeroed invitation
 * from one with ids.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

/**
 * 班级通讯录
 */
public class ApiClassesAddressBookResponse extends InterfaceResponse implements Serializable{

    /**
     * Stays null when the JSON has no "class_addr_book" key, because getClassAddressBook returns
     * the field as is and builds no empty object.
     */
    @SerializedName(value = "class_addr_book")
    private ClassAddressBook classAddressBook;
    
    public ClassAddressBook getClassAddressBook() {
        return classAddressBook;
    }

    public void setClassAddressBook(ClassAddressBook classAddressBook) {
        this.classAddressBook = classAddressBook;
    }

    /**
     * A non-static inner class, so each instance refers to an enclosing response. Java
     * serialization writes that reference too, which needs the outer class to be Serializable, as
     * it is here.
     */
    public class ClassAddressBook implements Serializable {
        @SerializedName(value = "babies")
        private List<ApiBabyBabiesResponse.Baby> babies;//班级宝宝
        @SerializedName(value = "is_charge")
        private boolean isCharge;//是否班级管理员
        @SerializedName(value = "teachers")
        private List<Contact> teachers;//班级老师
        @SerializedName(value = "students")
        private List<Contact> students;//班级学生
        @SerializedName(value = "invitation")
        private Invitation invitation;//邀请码对象
        @SerializedName(value = "new_parents")
        private List<Contact> newParents;//新生妈妈
        /**
         * No range check is made. A missing key leaves Java's default 0, which is neither of the
         * two codes above.
         */
        @SerializedName(value = "user_type")
        private int userType;//1妈妈 2老师
        
        /**
         * Creates the list on the first call that finds it null and stores it. Later calls return
         * that same instance, so items added through it stay on this object.
         */
        public List<ApiBabyBabiesResponse.Baby> getBabies() {
            if (babies == null) {
                babies = new ArrayList<>();
            }
            return babies;
        }

        /**
         * Null is accepted; the next getBabies call then creates a fresh empty list.
         */
        public void setBabies(List<ApiBabyBabiesResponse.Baby> babies) {
            this.babies = babies;
        }

        public boolean isCharge() {
            return isCharge;
        }

        public void setCharge(boolean isCharge) {
            this.isCharge = isCharge;
        }

        /**
         * Same lazy fill as getBabies, so an absent "teachers" key reads as an empty list.
         */
        public List<Contact> getTeachers() {
            if (teachers == null) {
                teachers = new ArrayList<>();
            }
            return teachers;
        }

        public void setTeachers(List<Contact> teachers) {
            this.teachers = teachers;
        }

        /**
         * Same lazy fill as getBabies, so an absent "students" key reads as an empty list.
         */
        public List<Contact> getStudents() {
            if (students == null) {
                students = new ArrayList<>();
            }
            return students;
        }

        public void setStudents(List<Contact> students) {
            this.students = students;
        }

        /**
         * Unlike the list getters, this returns null when the key is absent. A present object can
         * still have both ids at 0, which isNull reports.
         */
        public Invitation getInvitation() {
            return invitation;
        }

        public void setInvitation(Invitation invitation) {
            this.invitation = invitation;
        }

        /**
         * Same lazy fill as getBabies, so an absent "new_parents" key reads as an empty list.
         */
        public List<Contact> getNewParents() {
            if (newParents == null) {
                newParents = new ArrayList<>();
            }
            return newParents;
        }

        public void setNewParents(List<Contact> newParents) {
            this.newParents = newParents;
        }

        public int getUserType() {
            return userType;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }
    }
    /**
     * Also non-static, and shared by reference as the payload type of
     * ApiClassesInvitationResponse.
     */
    public class Invitation implements Serializable{
        
        @SerializedName(value = "id")
        private int id;//id
        @SerializedName(value = "class_id")
        private int classId;//所在班级id
        @SerializedName(value = "teacher_name")
        private String teacherName;//老师名字
        @SerializedName(value = "student_name")
        private String studentName;//学生名字
        @SerializedName(value = "class_full_name")
        private String classFullName;//班级名字
        @SerializedName(value = "babies")
        private List<ApiBabyBabiesResponse.Baby> babies;//班级宝宝

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public String getClassFullName() {
            return classFullName;
        }

        public void setClassFullName(String classFullName) {
            this.classFullName = classFullName;
        }

        public List<ApiBabyBabiesResponse.Baby> getBabies() {
            if (babies == null) {
                babies = new ArrayList<>();
            }
            return babies;
        }

        public void setBabies(List<ApiBabyBabiesResponse.Baby> babies) {
            this.babies = babies;
        }
        
        /**
         * True only when both ids are 0, which is what Gson leaves when both keys are missing or
         * sent as 0. For example, id 5 with class_id 0 gives false, and id 0 with class_id 0 gives
         * true.
         */
        public boolean isNull(){
            return this.id == 0 && this.classId == 0;
        }
    }
}
