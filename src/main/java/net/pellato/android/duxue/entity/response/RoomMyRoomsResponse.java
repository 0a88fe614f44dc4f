/*
 * Holds the reply listing rooms: the rooms array becomes a Collection of Contact beans, so each
 * entry must fit Contact; getRooms returns null if the key is missing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

import net.pellato.android.duxue.entity.bean.Contact;

public class RoomMyRoomsResponse extends InterfaceResponse implements Serializable {

    @SerializedName("rooms")
    private Collection<Contact> rooms;

    public Collection<Contact> getRooms() {
        return rooms;
    }

    public void setRooms(Collection<Contact> rooms) {
        this.rooms = rooms;
    }
}
