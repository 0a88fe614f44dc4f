/*
 * Holds the reply to creating a student footprint: the student_footprint key is read into
 * UsersPublicTimeLineResponse.Footprint, the shape the timeline and update replies also use.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UsersCreateStudentFootprintResponse extends InterfaceResponse implements Serializable {

    @SerializedName("student_footprint")
    private UsersPublicTimeLineResponse.Footprint footprint;

    public UsersPublicTimeLineResponse.Footprint getFootprint() {
        return footprint;
    }

    public void setFootprint(UsersPublicTimeLineResponse.Footprint footprint) {
        this.footprint = footprint;
    }
}
