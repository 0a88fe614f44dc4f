/*
 * Gson reads the "members" array into Contact beans. members is null rather than empty when the
 * key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

public class RoomRoomMembersResponse extends InterfaceResponse implements Serializable {

    @SerializedName("members")
    private List<Contact> members;

    public List<Contact> getMembers() {
        return members;
    }
}
