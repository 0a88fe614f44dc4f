/*
 * Adds no fields to InterfaceResponse; its nested SchoolTeacherAudit is one read-only audit entry
 * of id, class name, reason and integer status, which only Gson can fill, since the type has no
 * setters.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UsersShowSchoolTeacherAuditLogResponse extends InterfaceResponse implements Serializable {

    public static class SchoolTeacherAudit implements Serializable {
        @SerializedName("id")
        private int id;

        @SerializedName("class_name")
        private String className;

        @SerializedName("reason")
        private String reason;

        @SerializedName("status")
        private int status;

        public int getId() {
            return id;
        }

        public String getClassName() {
            return className;
        }

        public String getReason() {
            return reason;
        }

        public int getStatus() {
            return status;
        }
    }
}
