/*
 * Gson model of the babies list reply. Each entry in "babies" becomes a Baby with an id, a name, a
 * gender, a relative name, an integer birthdate and a Contact.Avatar. The list getter and the
 * avatar getter replace a missing value with a new empty one and store it, so callers get no null
 * from either. check has no SerializedName and stays false unless the JSON has a "check" key or
 * setCheck is called. Baby is an inner class, so each one refers to an outer response object.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

public class ApiBabyBabiesResponse extends InterfaceResponse implements Serializable {

    public class Baby implements Serializable{
        @SerializedName("baby_id")
        private int babyId;

        @SerializedName("baby_name")
        private String babyName;

        @SerializedName("gender")
        private String gender;

        @SerializedName("relative_name")
        private String relativeName;

        @SerializedName("birthdate")
        private int birthdate;

        @SerializedName("avatar")
        private Contact.Avatar avatar;

        private boolean check;

        public int getBabyId() {
            return babyId;
        }

        public void setBabyId(int babyId) {
            this.babyId = babyId;
        }

        public String getBabyName() {
            return babyName;
        }

        public void setBabyName(String babyName) {
            this.babyName = babyName;
        }

        /**
         * Avatar is an inner class of Contact, so an empty Contact is made only to provide the
         * enclosing instance. The stored avatar keeps its default field values.
         */
        public Contact.Avatar getAvatar() {
            if (avatar == null) {
                Contact contact = new Contact();
                avatar = contact.new Avatar();
            }
            return avatar;
        }

        public void setAvatar(Contact.Avatar avatar) {
            this.avatar = avatar;
        }
        /**
         * toString gives just the name, so printing a Baby shows its name, or "null" in string
         * concatenation when no name was sent.
         */
        public String toString() {
            return this.babyName;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getRelativeName() {
            return relativeName;
        }

        public void setRelativeName(String relativeName) {
            this.relativeName = relativeName;
        }

        public int getBirthdate() {
            return birthdate;
        }

        public void setBirthdate(int birthdate) {
            this.birthdate = birthdate;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }

    @SerializedName("babies")
    private List<Baby> babies;

    /**
     * A missing list is replaced by a stored empty ArrayList, so items added through the returned
     * list are kept.
     */
    public List<Baby> getBabies() {
        if (babies == null) {
            babies = new ArrayList<>();
        }
        return babies;
    }

    public void setBabies(List<Baby> babies) {
        this.babies = babies;
    }
}
