/*
 * Carries a class homework list, reusing TeachersShowTeacherHomeworkResponse.Homework for each
 * "homeworks" element, so changes to that type change this reply too.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ClassesShowClassHomeworkListResponse extends InterfaceResponse implements Serializable {

    @SerializedName("homeworks")
    private List<TeachersShowTeacherHomeworkResponse.Homework> homeworks;

    public List<TeachersShowTeacherHomeworkResponse.Homework> getHomeworks() {
        return homeworks;
    }
}
