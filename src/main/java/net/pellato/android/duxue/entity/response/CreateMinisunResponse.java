/*
 * Parses the reply to a create call, reading only the app_id of the returned "school" object.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CreateMinisunResponse extends InterfaceResponse implements Serializable {

    @SerializedName("school")
    private School school;

    public School getSchool() {
        return school;
    }

    public static class School implements Serializable {
        /**
         * An int here, unlike the String app_id in AppShowCitySchoolsResponse.School, so a
         * non-integral JSON value fails parsing.
         */
        @SerializedName("app_id")
        private int appId;

        public int getAppId() {
            return appId;
        }
    }
}
