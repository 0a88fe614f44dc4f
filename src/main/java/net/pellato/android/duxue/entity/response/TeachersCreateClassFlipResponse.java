/*
 * Holds the reply to creating a class flip. Two fields of the same SchoolClassFlip type are read
 * from the keys class_flip and schoolclassflip. Whichever key the JSON lacks leaves its field
 * null, so a caller reading only one getter sees null when the reply uses the other key.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TeachersCreateClassFlipResponse extends InterfaceResponse implements Serializable {

    @SerializedName("class_flip")
    private TeachersShowTeacherFlipsResponse.SchoolClassFlip classFlip;

    @SerializedName("schoolclassflip")
    private TeachersShowTeacherFlipsResponse.SchoolClassFlip schoolClassFlip;

    public TeachersShowTeacherFlipsResponse.SchoolClassFlip getClassFlip() {
        return classFlip;
    }

    public void setClassFlip(TeachersShowTeacherFlipsResponse.SchoolClassFlip classFlip) {
        this.classFlip = classFlip;
    }

    public TeachersShowTeacherFlipsResponse.SchoolClassFlip getSchoolClassFlip() {
        return schoolClassFlip;
    }

    public void setSchoolClassFlip(TeachersShowTeacherFlipsResponse.SchoolClassFlip schoolClassFlip) {
        this.schoolClassFlip = schoolClassFlip;
    }
}
