/*
 * Holds the reply to creating a room. Gson reads the room key into the inner Room, whose fields
 * carry the owner, app, messaging-platform ID, name, intro, members, type and class. Several Java
 * field names differ from their JSON keys, so the annotations, not the names, decide what is read.
 * No field is derived or checked here; values are kept exactly as received.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomCreateRoomResponse extends InterfaceResponse implements Serializable {

    @SerializedName("room")
    private Room room;

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public class Room implements Serializable {

        /**
         * ownerUid is held as a String, while id, appId and classId are ints.
         */
        @SerializedName("owner_uid")
        private String ownerUid;

        @SerializedName("app_id")
        private int appId;

        /**
         * The JSON key is im_platform_id, while the field and its accessors are named easemobId.
         * Renaming the accessors does not change what Gson reads.
         */
        @SerializedName("im_platform_id")
        private String easemobId;

        @SerializedName("id")
        private int id;

        /**
         * rome_uuid is the key exactly as the server spells it; changing it here stops Gson from
         * filling romeUuid.
         */
        @SerializedName("rome_uuid")
        private String romeUuid;

        @SerializedName("room_name")
        private String roomName;

        @SerializedName("intro")
        private String intro;

        /**
         * roomMembers uses a camelCase key and is a single String, not a list; any splitting is
         * left to callers.
         */
        @SerializedName("roomMembers")
        private String roomMembers;

        /**
         * is_owner maps to isOwner, whose setter is setOwner.
         */
        @SerializedName("is_owner")
        private boolean isOwner;

        /**
         * roomType is a raw int; no code here gives meaning to its values.
         */
        @SerializedName("room_type")
        private int roomType;

        @SerializedName("class_id")
        private int classId;

        @SerializedName("class_name")
        private String className;


        public int getRoomType() {
            return roomType;
        }

        public void setRoomType(int roomType) {
            this.roomType = roomType;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getRomeUuid() {
            return romeUuid;
        }

        public void setRomeUuid(String romeUuid) {
            this.romeUuid = romeUuid;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getRoomMembers() {
            return roomMembers;
        }

        public void setRoomMembers(String roomMembers) {
            this.roomMembers = roomMembers;
        }

        public boolean isOwner() {
            return isOwner;
        }

        public void setOwner(boolean isOwner) {
            this.isOwner = isOwner;
        }

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public String getEasemobId() {
            return easemobId;
        }

        public void setEasemobId(String easemobId) {
            this.easemobId = easemobId;
        }

        public int getAppId() {
            return appId;
        }

        public void setAppId(int appId) {
            this.appId = appId;
        }

        public String getOwnerUid() {
            return ownerUid;
        }

        public void setOwnerUid(String ownerUid) {
            this.ownerUid = ownerUid;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }
    }
}
