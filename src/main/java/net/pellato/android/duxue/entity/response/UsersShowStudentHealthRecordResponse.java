/*
 * Maps the JSON reply that carries one student's health card: Gson reads the card from
 * "health_card" and its dated entries from "health_logs". The card's measurements and conditions
 * have setters, so a screen can change them on the held object, while name, birthday and the log
 * entries stay read-only.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UsersShowStudentHealthRecordResponse extends InterfaceResponse implements Serializable {

    /**
     * Null when the reply has no "health_card" key, since Gson leaves absent fields at their
     * default.
     */
    @SerializedName("health_card")
    private HealthCard healthCard;

    public HealthCard getHealthCard() {
        return healthCard;
    }

    public void setHealthCard(HealthCard healthCard) {
        this.healthCard = healthCard;
    }

    public static class HealthCard implements Serializable {
        @SerializedName("name")
        private String name;

        /**
         * Read as an int, so the JSON value must be a whole number within int range; a fraction
         * such as 1.5 makes Gson fail the whole parse.
         */
        @SerializedName("birthday")
        private int birthday;

        @SerializedName("blood_type")
        private String bloodType;

        /**
         * Height stays text exactly as sent, for example "120.5", while weight below must be a
         * whole number; a weight of 20.5 in the reply makes Gson throw instead of rounding.
         */
        @SerializedName("height")
        private String height;

        @SerializedName("weight")
        private int weight;

        @SerializedName("medical_condition")
        private String medicalCondition;

        @SerializedName("allergy")
        private String allergy;

        @SerializedName("drug_condition")
        private String drugCondition;

        @SerializedName("telephone")
        private String telephone;

        /**
         * Null when the card lacks "health_logs"; the getter hands out the list itself, so a
         * caller's edits change the card.
         */
        @SerializedName("health_logs")
        private List<HealthLog> healthLogs;

        public String getName() {
            return name;
        }

        public int getBirthday() {
            return birthday;
        }

        public String getBloodType() {
            return bloodType;
        }

        public void setBloodType(String bloodType) {
            this.bloodType = bloodType;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public String getMedicalCondition() {
            return medicalCondition;
        }

        public void setMedicalCondition(String medicalCondition) {
            this.medicalCondition = medicalCondition;
        }

        public String getAllergy() {
            return allergy;
        }

        public void setAllergy(String allergy) {
            this.allergy = allergy;
        }

        public String getDrugCondition() {
            return drugCondition;
        }

        public void setDrugCondition(String drugCondition) {
            this.drugCondition = drugCondition;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public List<HealthLog> getHealthLogs() {
            return healthLogs;
        }

        public void setHealthLogs(List<HealthLog> healthLogs) {
            this.healthLogs = healthLogs;
        }

        public static class HealthLog implements Serializable {
            /**
             * Same rule as birthday: a whole JSON number within int range.
             */
            @SerializedName("dateline")
            private int dateline;

            @SerializedName("detail")
            private String detail;

            public int getDateline() {
                return dateline;
            }

            public String getDetail() {
                return detail;
            }
        }
    }
}
