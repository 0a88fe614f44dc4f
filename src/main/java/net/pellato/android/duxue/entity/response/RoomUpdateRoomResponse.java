/*
 * Gson fills this reply from JSON, reading the object under key "room" as a Contact, which stays
 * null when the reply has no "room".
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.Contact;

public class RoomUpdateRoomResponse extends InterfaceResponse implements Serializable {

    @SerializedName("room")
    private Contact room;

    public Contact getRoom() {
        return room;
    }
}
