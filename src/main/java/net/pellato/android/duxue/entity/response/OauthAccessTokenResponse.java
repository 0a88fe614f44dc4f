package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.CompanyArea;

/**
 * Adds no fields to InterfaceResponse; it only declares Info, which holds a company area and a
 * school from AppShowCitySchoolsResponse.
 */
public class OauthAccessTokenResponse extends InterfaceResponse implements Serializable {

    /**
     * Info is an inner, non-static class, so each instance belongs to an enclosing
     * OauthAccessTokenResponse. Nothing in this class refers to Info, so parsing this response
     * fills no Info.
     */
    public class Info implements Serializable {
        @SerializedName("company_area")
        private CompanyArea companyArea;

        @SerializedName("school")
        private AppShowCitySchoolsResponse.School school;

        public CompanyArea getCompanyArea() {
            return companyArea;
        }

        public void setCompanyArea(CompanyArea companyArea) {
            this.companyArea = companyArea;
        }

        public AppShowCitySchoolsResponse.School getSchool() {
            return school;
        }

        public void setSchool(AppShowCitySchoolsResponse.School school) {
            this.school = school;
        }
    }
}
