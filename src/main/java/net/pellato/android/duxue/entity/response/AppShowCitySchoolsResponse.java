/*
 * Holds a city's school list for picking a school. Each "schools" element becomes a School, and
 * toString returns the school name so an ArrayAdapter shows that text in each row. appId,
 * actualAppId and schoolName have setters, so a caller can rewrite them on a parsed entry, while
 * the other fields stay as received.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppShowCitySchoolsResponse extends InterfaceResponse implements Serializable {

    @SerializedName("schools")
    private List<School> schools;

    public List<School> getSchools() {
        return schools;
    }

    /**
     * Non-static inner class, so creating one in code needs an enclosing
     * AppShowCitySchoolsResponse instance.
     */
    public class School implements Serializable {
        /**
         * app_id is a String here but an int in CreateMinisunResponse.School, so values can't move
         * between the two without conversion.
         */
        @SerializedName("app_id")
        private String appId;

        @SerializedName("actual_app_id")
        private String actualAppId;

        @SerializedName("app_secret")
        private String appSecret;

        @SerializedName("is_auth")
        private int isAuth;

        @SerializedName("school_name")
        private String schoolName;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getActualAppId() {
            return actualAppId;
        }

        public void setActualAppId(String actualAppId) {
            this.actualAppId = actualAppId;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public int getIsAuth() {
            return isAuth;
        }

        public String getSchoolName() {
            return schoolName;
        }

        /**
         * Because toString reads this field, a new name appears in a list only after the adapter
         * redraws its rows.
         */
        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        /** The list row shows the school name (ArrayAdapter draws toString()). */
        @Override
        public String toString() {
            return schoolName;
        }
    }
}
