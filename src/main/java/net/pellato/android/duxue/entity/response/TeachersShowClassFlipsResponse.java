/*
 * Holds the reply listing class flips: the class_flips array becomes a Collection of
 * SchoolClassFlip.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

public class TeachersShowClassFlipsResponse extends InterfaceResponse implements Serializable {

    /**
     * The field is public and also has a getter and setter; both paths read and write the same
     * reference.
     */
    @SerializedName("class_flips")
    public Collection<TeachersShowTeacherFlipsResponse.SchoolClassFlip> schoolClassFlips;

    public Collection<TeachersShowTeacherFlipsResponse.SchoolClassFlip> getSchoolClassFlips() {
        return schoolClassFlips;
    }

    public void setSchoolClassFlips(Collection<TeachersShowTeacherFlipsResponse.SchoolClassFlip> schoolClassFlips) {
        this.schoolClassFlips = schoolClassFlips;
    }

}
