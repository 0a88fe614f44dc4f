/*
 * Holds the reply to adding a student health log: the healthlog key is read into the HealthLog
 * type nested in UsersShowStudentHealthRecordResponse.HealthCard, and the field stays null if the
 * key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UsersInsertStudentHealthLogResponse extends InterfaceResponse implements Serializable {

    @SerializedName("healthlog")
    private UsersShowStudentHealthRecordResponse.HealthCard.HealthLog healthLog;

    public UsersShowStudentHealthRecordResponse.HealthCard.HealthLog getHealthLog() {
        return healthLog;
    }

    public void setHealthLog(UsersShowStudentHealthRecordResponse.HealthCard.HealthLog healthLog) {
        this.healthLog = healthLog;
    }
}
