/*
 * Gson fills this reply from JSON, mapping the object under "contact" to a Contact; getContact
 * returns null when that key is missing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.Contact;

public class RoomShowRoomUuidResponse extends InterfaceResponse implements Serializable {

    @SerializedName("contact")
    private Contact contact;

    public Contact getContact() {
        return contact;
    }
}
