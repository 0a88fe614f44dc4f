/*
 * Holds nearby schools parsed from JSON. Each entry has a name, detail text, a distance as a
 * double, a photo, a single tags string and a website, all read-only. No sorting or unit
 * conversion happens here.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ApiAppNearSchoolResponse extends InterfaceResponse implements Serializable {

    @SerializedName("company_infos")
    private List<CompanyInfo> companyInfos;

    public List<CompanyInfo> getCompanyInfos() {
        return companyInfos;
    }

    public static class CompanyInfo implements Serializable {
        @SerializedName("company_name")
        private String companyName;

        @SerializedName("detail")
        private String detail;

        /**
         * Parsed as a double; its unit is whatever the server sends.
         */
        @SerializedName("distance")
        private double distance;

        @SerializedName("photo")
        private String photo;

        /**
         * One string, not a list; splitting is up to the caller.
         */
        @SerializedName("tags")
        private String tags;

        @SerializedName("website")
        private String website;

        public String getCompanyName() {
            return companyName;
        }

        public String getDetail() {
            return detail;
        }

        public double getDistance() {
            return distance;
        }

        public String getPhoto() {
            return photo;
        }

        public String getTags() {
            return tags;
        }

        public String getWebsite() {
            return website;
        }
    }
}
