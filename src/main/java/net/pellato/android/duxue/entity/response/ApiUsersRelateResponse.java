/*
 * Parses a relation reply whose relate object holds a uid, a friend Contact and two lists of
 * Contacts, one under myClassBabies and one under friendClassBabies.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

public class ApiUsersRelateResponse extends InterfaceResponse implements Serializable {

    @SerializedName("relate")
    private Relate relate;

    public Relate getRelate() {
        return relate;
    }

    public void setRelate(Relate relate) {
        this.relate = relate;
    }

    /**
     * Inner class for the relate object; its keys are single words or camelCase as sent, unlike
     * the snake_case keys of most other responses here.
     */
    public class Relate {
        @SerializedName("uid")
        private int uid;

        @SerializedName("friend")
        private Contact friend;

        /**
         * The two Contact lists are independent; Gson leaves either one null rather than empty
         * when its key is missing.
         */
        @SerializedName("myClassBabies")
        private List<Contact> myClassBabies;

        @SerializedName("friendClassBabies")
        private List<Contact> friendClassBabies;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public Contact getFriend() {
            return friend;
        }

        public void setFriend(Contact friend) {
            this.friend = friend;
        }

        public List<Contact> getMyClassBabies() {
            return myClassBabies;
        }

        public void setMyClassBabies(List<Contact> myClassBabies) {
            this.myClassBabies = myClassBabies;
        }

        public List<Contact> getFriendClassBabies() {
            return friendClassBabies;
        }

        public void setFriendClassBabies(List<Contact> friendClassBabies) {
            this.friendClassBabies = friendClassBabies;
        }
    }


}
