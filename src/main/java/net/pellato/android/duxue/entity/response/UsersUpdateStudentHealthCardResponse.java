/*
 * Holds the reply to updating a health card: the healthcard key is read into
 * UsersShowStudentHealthRecordResponse.HealthCard. Unlike most replies here, this class does not
 * implement Serializable.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

public class UsersUpdateStudentHealthCardResponse extends InterfaceResponse {

    @SerializedName("healthcard")
    private UsersShowStudentHealthRecordResponse.HealthCard healthCard;

    public UsersShowStudentHealthRecordResponse.HealthCard getHealthCard() {
        return healthCard;
    }

    public void setHealthCard(UsersShowStudentHealthRecordResponse.HealthCard healthCard) {
        this.healthCard = healthCard;
    }

}
