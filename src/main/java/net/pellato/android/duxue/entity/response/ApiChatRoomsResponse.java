/*
 * Gson model of the chat rooms reply. "room_chat" becomes a RoomChat holding "class_rooms" and
 * "school_rooms" as Contact lists. getAll joins the two into one list that is cached.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

public class ApiChatRoomsResponse extends InterfaceResponse implements Serializable {

    public class RoomChat implements Serializable {
        /**
         * This list has no SerializedName and is filled by getAll, not by the parser.
         */
        private List<Contact> allRooms;

        @SerializedName("class_rooms")
        private List<Contact> classRooms;

        @SerializedName("school_rooms")
        private List<Contact> schoolRooms;

        public List<Contact> getClassRooms() {
            return classRooms;
        }

        public void setClassRooms(List<Contact> classRooms) {
            this.classRooms = classRooms;
        }

        public List<Contact> getSchoolRooms() {
            return schoolRooms;
        }

        public void setSchoolRooms(List<Contact> schoolRooms) {
            this.schoolRooms = schoolRooms;
        }

        /**
         * The joined list is built only while it is empty: class rooms first, then school rooms.
         * With 2 class rooms and 3 school rooms it holds 5 entries, with the class rooms at 0 and
         * 1. Both lists must be non-null, since ArrayList.addAll throws NullPointerException on
         * null. Once the list is filled, later setter calls do not change it.
         */
        public List<Contact> getAll() {
            if (allRooms == null) {
                allRooms = new ArrayList<>();
            }
            if (allRooms.isEmpty()) {
                allRooms.addAll(classRooms);
                allRooms.addAll(schoolRooms);
            }
            return allRooms;
        }
    }

    @SerializedName("room_chat")
    private RoomChat roomChat;

    public RoomChat getRoomChat() {
        return roomChat;
    }

    public void setRoomChat(RoomChat roomChat) {
        this.roomChat = roomChat;
    }
}
