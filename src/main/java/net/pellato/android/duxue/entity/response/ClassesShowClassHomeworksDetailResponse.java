/*
 * Parses homework detail: each "homeworkdetails" element is a HomeworkDetail with a uid, a check
 * flag, the homework items built from TeachersShowTeacherHomeworkResponse.Homework, and a list of
 * StudentHomework entries, each a user name with a dateline.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ClassesShowClassHomeworksDetailResponse extends InterfaceResponse implements Serializable {

    @SerializedName("homeworkdetails")
    private List<HomeworkDetail> homeworkdetails;

    public List<HomeworkDetail> getHomeworkdetails() {
        return homeworkdetails;
    }

    public static class HomeworkDetail implements Serializable {
        @SerializedName("uid")
        private int uid;

        /**
         * Gson needs a JSON true or false here; a missing key leaves false.
         */
        @SerializedName("check_flag")
        private boolean checkFlag;

        /**
         * Both lists are null when their keys are absent and empty when sent as empty arrays, so
         * callers iterating them must check for null.
         */
        @SerializedName("homeworks")
        private List<TeachersShowTeacherHomeworkResponse.Homework> homeworks;

        @SerializedName("student_homeworks")
        private List<StudentHomework> studentHomeworks;

        public int getUid() {
            return uid;
        }

        public boolean isCheckFlag() {
            return checkFlag;
        }

        public List<TeachersShowTeacherHomeworkResponse.Homework> getHomeworks() {
            return homeworks;
        }

        public List<StudentHomework> getStudentHomeworks() {
            return studentHomeworks;
        }

        /**
         * Nested two levels deep, so outside code refers to it as
         * ClassesShowClassHomeworksDetailResponse.HomeworkDetail.StudentHomework.
         */
        public static class StudentHomework implements Serializable {
            @SerializedName("dateline")
            private int dateline;

            @SerializedName("user_name")
            private String userName;

            public int getDateline() {
                return dateline;
            }

            public String getUserName() {
                return userName;
            }
        }
    }
}
