/*
 * Gson reads the "homework" object into the Homework type nested in
 * TeachersShowTeacherHomeworkResponse, so a created item has the same fields as a listed one.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TeachersCreateClassHomeworkResponse extends InterfaceResponse implements Serializable {

    @SerializedName("homework")
    private TeachersShowTeacherHomeworkResponse.Homework homework;

    public TeachersShowTeacherHomeworkResponse.Homework getHomework() {
        return homework;
    }
}
