/*
 * Holds one user's profile as Gson fills it from a JSON reply, each field from the key its
 * SerializedName names, alongside whatever InterfaceResponse holds. Every field has a plain getter
 * and setter, so a caller can also build or edit a profile by hand, and nothing validates or
 * converts the values. The avatar is read into the nested Avatar type, which carries the same data
 * as a contact's avatar.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.Contact;

/**
 * Serializable, so a profile can travel in an Intent extra or a Bundle; Java serialization then
 * also needs the value of every non-transient field to be serializable, the avatar included.
 */
public class UsersShowResponse extends InterfaceResponse implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("type")
    private int type;

    @SerializedName("app_id")
    private int appId;

    @SerializedName("screen_name")
    private String screenName;

    @SerializedName("avatar")
    private Avatar avatar;

    @SerializedName("background")
    private String background;

    @SerializedName("telephone")
    private String telephone;

    @SerializedName("location")
    private String location;

    /**
     * Read independently of location; nothing here keeps the two in step when either setter is
     * used.
     */
    @SerializedName("location_id")
    private String locationId;

    @SerializedName("email")
    private String email;

    @SerializedName("gender")
    private String gender;

    @SerializedName("qq")
    private String qq;

    @SerializedName("sign")
    private String sign;

    /**
     * Kept as the raw string the server sends; no parsing into a date happens here.
     */
    @SerializedName("created_at")
    private String createdAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /** The same avatar as a contact's, under the name the callers use. */
    public class Avatar extends Contact.Avatar {
        /**
         * Contact.Avatar is an inner class of Contact, so its constructor needs an enclosing
         * Contact, and the qualified super call builds a new, otherwise unused Contact for that
         * role each time. Since this Avatar is itself an inner class, creating one also needs an
         * enclosing UsersShowResponse.
         */
        public Avatar() {
            new Contact().super();
        }
    }
}
