/*
 * Holds the reply to updating a student footprint: student_footprint is read into the timeline
 * Footprint type, the same key and type the create reply uses, so both can be handled alike.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UsersUpdateStudentFootprintResponse extends InterfaceResponse implements Serializable {

    @SerializedName("student_footprint")
    private UsersPublicTimeLineResponse.Footprint footprint;

    public UsersPublicTimeLineResponse.Footprint getFootprint() {
        return footprint;
    }

    public void setFootprint(UsersPublicTimeLineResponse.Footprint footprint) {
        this.footprint = footprint;
    }
}
