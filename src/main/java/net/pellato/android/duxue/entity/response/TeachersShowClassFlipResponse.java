/*
 * Holds the reply for one class flip: Gson reads class_flip into the SchoolClassFlip type nested
 * in TeachersShowTeacherFlipsResponse, and getSchoolClassFlip returns null if the key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TeachersShowClassFlipResponse extends InterfaceResponse implements Serializable {

    @SerializedName("class_flip")
    private TeachersShowTeacherFlipsResponse.SchoolClassFlip schoolClassFlip;

    public TeachersShowTeacherFlipsResponse.SchoolClassFlip getSchoolClassFlip() {
        return schoolClassFlip;
    }

    public void setSchoolClassFlip(TeachersShowTeacherFlipsResponse.SchoolClassFlip schoolClassFlip) {
        this.schoolClassFlip = schoolClassFlip;
    }
}
