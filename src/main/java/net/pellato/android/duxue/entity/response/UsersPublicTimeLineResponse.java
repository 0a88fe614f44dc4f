/*
 * Holds a timeline reply: Gson reads the student_footprints array into a List of inner Footprint
 * objects. Footprint is also the payload of the create and update footprint replies in this
 * package, so changing a field here changes how all three are read. Its fields include title,
 * text, student and user IDs, a long dateline, source, a tag stored as uuid, and an ArrayList of
 * ImageAttachment. Three fields, classId, typeId and deleteIds, have no @SerializedName; they are
 * filled only from keys spelled like the field names, and otherwise keep 0 or null until set.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.entity.bean.ImageAttachment;

public class UsersPublicTimeLineResponse extends InterfaceResponse implements Serializable {

    @SerializedName("student_footprints")
    private List<Footprint> footprints;

    public List<Footprint> getFootprints() {
        return footprints;
    }

    public void setFootprints(List<Footprint> footprints) {
        this.footprints = footprints;
    }

    public class Footprint implements Serializable {

        @SerializedName("title")
        private String title;

        @SerializedName("uid")
        private int uid;

        @SerializedName("type_name")
        private String typeName;

        /**
         * is_attach maps to isAttach, whose setter is setAttach.
         */
        @SerializedName("is_attach")
        private boolean isAttach;

        @SerializedName("student_id")
        private int studentId;

        /**
         * dateline is a long here, unlike the int dateline of MessageDetail; this class does no
         * unit conversion on it.
         */
        @SerializedName("dateline")
        private long dateline;

        @SerializedName("detail")
        private String detail;

        @SerializedName("id")
        private int id;

        @SerializedName("app_id")
        private int appId;

        @SerializedName("come_from")
        private String comeFrom;

        /**
         * unique_tag maps to the field uuid; getUuid and setUuid follow the field name, not the
         * key.
         */
        @SerializedName("unique_tag")
        private String uuid;

        /**
         * attach_num is stored as sent; nothing here keeps it equal to the size of attachments.
         */
        @SerializedName("attach_num")
        private int attachNum;

        @SerializedName("current_user_id")
        private int currentUserId;

        /**
         * The attachs array is read into an ArrayList of ImageAttachment; getAttachments returns
         * null when the key is missing.
         */
        @SerializedName("attachs")
        private ArrayList<ImageAttachment> attachments;

        /**
         * classId and typeId have no annotation, so they stay 0 unless the JSON has keys named
         * classId or typeId or a setter is called.
         */
        private int classId;
        private int typeId;

        /**
         * deleteIds is a single String with no annotation; no parsing of it happens in this class.
         */
        private String deleteIds;

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public long getDateline() {
            return dateline;
        }

        public void setDateline(long dateline) {
            this.dateline = dateline;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public boolean isAttach() {
            return isAttach;
        }

        public void setAttach(boolean isAttach) {
            this.isAttach = isAttach;
        }

        public int getStudentId() {
            return studentId;
        }

        public void setStudentId(int studentId) {
            this.studentId = studentId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public ArrayList<ImageAttachment> getAttachments() {
            return attachments;
        }

        public void setAttachments(ArrayList<ImageAttachment> attachments) {
            this.attachments = attachments;
        }

        public int getAppId() {
            return appId;
        }

        public void setAppId(int appId) {
            this.appId = appId;
        }

        public String getComeFrom() {
            return comeFrom;
        }

        public void setComeFrom(String comeFrom) {
            this.comeFrom = comeFrom;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public int getAttachNum() {
            return attachNum;
        }

        public void setAttachNum(int attachNum) {
            this.attachNum = attachNum;
        }

        public int getTypeId() {
            return typeId;
        }

        public void setTypeId(int typeId) {
            this.typeId = typeId;
        }

        public int getCurrentUserId() {
            return currentUserId;
        }

        public void setCurrentUserId(int currentUserId) {
            this.currentUserId = currentUserId;
        }

        public String getDeleteIds() {
            return deleteIds;
        }

        public void setDeleteIds(String deleteIds) {
            this.deleteIds = deleteIds;
        }
    }
}
