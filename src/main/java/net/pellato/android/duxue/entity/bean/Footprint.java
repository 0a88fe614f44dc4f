/*
 * Models one post as Gson reads it from JSON and as ORMLite stores it in a table. Nested objects
 * and lists (user, attachments, comments, praises, album) are written as Java-serialized blobs,
 * one per column. The list setters accept any List and pass it through toArrayList before storing
 * it. localAttachments, hasLocalAttachments and unfinished are columns with no JSON key, and
 * fullText is neither a column nor a keyed field. Comment and Praise are the element types of two
 * of the blob lists.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.entity.response.ApiAlbumsClassResponse;
import net.pellato.android.duxue.entity.response.UsersShowResponse;

/**
 * A class-circle post (footprint). Posts of the current user and class are cached in the footprint
 * table; is_unfinished marks the ones still being sent.
 */
@DatabaseTable
public class Footprint implements Serializable {

    /**
     * The generated _id is the row key. It has no setter, so it reads 0 until ORMLite inserts the
     * row.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    @SerializedName("id")
    @DatabaseField(columnName = "id")
    private int id;

    /**
     * The JSON key unique_tag, the column uuid and the field uuid are three separate names, so
     * renaming one leaves the others unchanged.
     */
    @SerializedName("unique_tag")
    @DatabaseField(columnName = "uuid")
    private String uuid;

    @SerializedName("type")
    @DatabaseField(columnName = "type")
    private int type;

    @SerializedName("class_id")
    @DatabaseField(columnName = "class_id")
    private int classId;

    @SerializedName("current_user_id")
    @DatabaseField(columnName = "current_user_id")
    private int currentUserId;

    /**
     * user is stored as a serialized blob, so SQL cannot filter on the poster's fields; they are
     * available only after a row is loaded.
     */
    @SerializedName("user")
    @DatabaseField(columnName = "user", dataType = DataType.SERIALIZABLE)
    private UsersShowResponse user;

    @SerializedName("detail")
    @DatabaseField(columnName = "detail")
    private String detail;

    @SerializedName("dateline")
    @DatabaseField(columnName = "dateline")
    private long dateline;

    /**
     * isAttach is an int rather than a boolean, and attachNumber is set on its own. Neither is
     * updated when the attachment lists change.
     */
    @SerializedName("is_attach")
    @DatabaseField(columnName = "is_attach")
    private int isAttach;

    @SerializedName("attach_num")
    @DatabaseField(columnName = "attach_num")
    private int attachNumber;

    /**
     * attachments, comments and praises start as empty ArrayLists, so a new object or a reply
     * lacking the key gives an empty list. The setters can still store null.
     */
    @SerializedName("attachs")
    @DatabaseField(columnName = "attachments", dataType = DataType.SERIALIZABLE)
    private ArrayList<ImageAttachment> attachments = new ArrayList<ImageAttachment>();

    /**
     * localAttachments starts as null, unlike the server lists. hasLocalAttachments is a separate
     * column that setLocalAttachments does not touch, so callers must keep the two in step.
     */
    @DatabaseField(columnName = "local_attachments", dataType = DataType.SERIALIZABLE)
    private ArrayList<ImageAttachment> localAttachments;

    @DatabaseField(columnName = "has_local_attachments")
    private boolean hasLocalAttachments;

    @SerializedName("comments")
    @DatabaseField(columnName = "comments", dataType = DataType.SERIALIZABLE)
    private ArrayList<Comment> comments = new ArrayList<Comment>();

    @SerializedName("praises")
    @DatabaseField(columnName = "praises", dataType = DataType.SERIALIZABLE)
    private ArrayList<Praise> praises = new ArrayList<Praise>();

    @SerializedName("is_praise")
    @DatabaseField(columnName = "is_praise")
    private boolean praise;

    @SerializedName("is_share")
    @DatabaseField(columnName = "is_share")
    private boolean share;

    @SerializedName("is_sync")
    @DatabaseField(columnName = "is_sync")
    private boolean sync;

    @DatabaseField(columnName = "is_unfinished")
    private boolean unfinished;

    @SerializedName("short_url")
    @DatabaseField(columnName = "short_url")
    private String shortUrl;

    @SerializedName("album")
    @DatabaseField(columnName = "album", dataType = DataType.SERIALIZABLE)
    private ApiAlbumsClassResponse.Album album;

    /**
     * scope is a bare int, and studentIds is one string column kept in whatever text form the
     * server or caller supplies.
     */
    @SerializedName("scope")
    @DatabaseField(columnName = "scope")
    private int scope;

    @SerializedName("student_ids")
    @DatabaseField(columnName = "student_ids")
    private String studentIds;

    /**
     * fullText has no column, so it is false on every object loaded from the table.
     */
    private boolean fullText;

    public int get_id() {
        return _id;
    }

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

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(int currentUserId) {
        this.currentUserId = currentUserId;
    }

    public UsersShowResponse getUser() {
        return user;
    }

    public void setUser(UsersShowResponse user) {
        this.user = user;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public int getIsAttach() {
        return isAttach;
    }

    public void setIsAttach(int isAttach) {
        this.isAttach = isAttach;
    }

    public int getAttachNumber() {
        return attachNumber;
    }

    public void setAttachNumber(int attachNumber) {
        this.attachNumber = attachNumber;
    }

    public ArrayList<ImageAttachment> getAttachments() {
        return attachments;
    }

    public ArrayList<ImageAttachment> getLocalAttachments() {
        return localAttachments;
    }

    public void setHasLocalAttachments(boolean hasLocalAttachments) {
        this.hasLocalAttachments = hasLocalAttachments;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public ArrayList<Praise> getPraises() {
        return praises;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public boolean isSync() {
        return sync;
    }

    public void setIsSync(boolean sync) {
        this.sync = sync;
    }

    public boolean isUnfinished() {
        return unfinished;
    }

    public void setIsUnfinished(boolean unfinished) {
        this.unfinished = unfinished;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public ApiAlbumsClassResponse.Album getAlbum() {
        return album;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public String getStudentIds() {
        return studentIds;
    }

    public void setStudentIds(String studentIds) {
        this.studentIds = studentIds;
    }

    public boolean isFullText() {
        return fullText;
    }

    public void setIsFullText(boolean fullText) {
        this.fullText = fullText;
    }

    /**
     * Passing an ArrayList stores that same instance, so the caller's later edits show up in this
     * post. Other List types are copied once.
     */
    public void setAttachments(List<ImageAttachment> attachments) {
        this.attachments = toArrayList(attachments);
    }

    public void setLocalAttachments(List<ImageAttachment> localAttachments) {
        this.localAttachments = toArrayList(localAttachments);
    }

    public void setComments(List<Comment> comments) {
        this.comments = toArrayList(comments);
    }

    public void setPraises(List<Praise> praises) {
        this.praises = toArrayList(praises);
    }

    /**
     * The list fields are ArrayLists, so that the serialized columns can hold them.
     */
    private static <T> ArrayList<T> toArrayList(List<T> list) {
        // For example, null returns null, and an ArrayList of three comments comes back as the
        // same object. Arrays.asList(a, b) is copied into a new ArrayList of size 2. The unchecked
        // cast holds because only an ArrayList<T> or null reaches it.
        return list == null || list instanceof ArrayList ? (ArrayList<T>) list : new ArrayList<T>(list);
    }

    /**
     * Comments live inside the comments blob, so each nested Contact, and everything it
     * references, is written by Java serialization and must be Serializable.
     */
    public static class Comment implements Serializable {

        @SerializedName("id")
        private int id;

        /**
         * replyUser is null when the JSON has no reply_user key. Only getters exist, so Gson or
         * the blob fills these fields.
         */
        @SerializedName("user")
        private Contact user;

        @SerializedName("reply_user")
        private Contact replyUser;

        @SerializedName("detail")
        private String detail;

        public int getId() {
            return id;
        }

        public Contact getUser() {
            return user;
        }

        public Contact getReplyUser() {
            return replyUser;
        }

        public String getDetail() {
            return detail;
        }
    }

    /**
     * Praise is an inner class, not static, so each instance belongs to an enclosing Footprint. id
     * has a setter but no getter here.
     */
    public class Praise implements Serializable {

        @SerializedName("id")
        private int id;

        @SerializedName("user")
        private UsersShowResponse user;

        public void setId(int id) {
            this.id = id;
        }

        public UsersShowResponse getUser() {
            return user;
        }

        public void setUser(UsersShowResponse user) {
            this.user = user;
        }
    }
}
