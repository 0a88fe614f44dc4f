/*
 * Holds a list of users that Gson parses from the message_users array, one ClassMessageUser per
 * element. Each entry bundles who the user is (uid, name, avatar, telephone, remark) with per-user
 * counters and a read_type flag. The int fields become 0 when their keys are missing, so a 0
 * cannot be told apart from an absent value.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ApiMessagesActivityUserListResponse extends InterfaceResponse implements Serializable {

    @SerializedName("message_users")
    private List<ClassMessageUser> classMessageUser;

    public List<ClassMessageUser> getClassMessageUser() {
        return classMessageUser;
    }

    public void setClassMessageUser(List<ClassMessageUser> classMessageUser) {
        this.classMessageUser = classMessageUser;
    }

    /**
     * Inner class implementing Serializable; because its outer class is Serializable too, Java
     * serialization of one entry also writes the enclosing response through the hidden outer
     * reference.
     */
    public class ClassMessageUser implements Serializable {

        @SerializedName("avatar")
        private String avatar;

        @SerializedName("uid")
        private int uid;

        @SerializedName("uname")
        private String uname;

        /**
         * read_type is an int code whose values are not interpreted here; absent means 0.
         */
        @SerializedName("read_type")
        private int readType;

        @SerializedName("telephone")
        private String telephone;

        @SerializedName("register_num")
        private int registerNum;

        @SerializedName("remark")
        private String remark;

        /**
         * register_date and register_num are ints, so a JSON value with a fractional part or
         * beyond the int range makes Gson's parse fail.
         */
        @SerializedName("register_date")
        private int registerDate;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public int getReadType() {
            return readType;
        }

        public void setReadType(int readType) {
            this.readType = readType;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public int getRegisterNum() {
            return registerNum;
        }

        public void setRegisterNum(int registerNum) {
            this.registerNum = registerNum;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getRegisterDate() {
            return registerDate;
        }

        public void setRegisterDate(int registerDate) {
            this.registerDate = registerDate;
        }
    }

}
