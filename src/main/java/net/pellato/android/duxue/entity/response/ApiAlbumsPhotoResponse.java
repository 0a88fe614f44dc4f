/*
 * Gson model of a single photo post reply. "photo_detail" becomes a PhotoDetail holding the poster
 * as a Contact, the text, an attachment flag and count, an ImageAttachment, praise, share and
 * favorite flags, the praise list, a dateline, a footprint type and a comment count. Each entry in
 * "praises" is a Praise holding an id and the praising Contact. Both nested classes are inner
 * classes, so every instance refers to an outer response object.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.ImageAttachment;

public class ApiAlbumsPhotoResponse extends InterfaceResponse implements Serializable {

    public class Praise implements Serializable {
        @SerializedName("id")
        private int id;

        @SerializedName("user")
        private Contact user;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Contact getUser() {
            return user;
        }

        public void setUser(Contact user) {
            this.user = user;
        }
    }


    /**
     * Like Praise and the outer class, this class implements Serializable.
     */
    public class PhotoDetail implements Serializable {

        @SerializedName("id")
        private int id;

        @SerializedName("class_id")
        private int classId;

        @SerializedName("user")
        private Contact user;

        @SerializedName("detail")
        private String detail;

        /**
         * is_attach is read as a number, while the is_* flags below are Java booleans, which
         * Gson's boolean adapter only reads from JSON true/false or a string, not from 0/1.
         */
        @SerializedName("is_attach")
        private int isAttach;

        @SerializedName("photo")
        private ImageAttachment photo;

        @SerializedName("attach_num")
        private int attachNum;

        @SerializedName("is_praise")
        private boolean isPraise;

        @SerializedName("is_share")
        private boolean isShare;

        @SerializedName("praises")
        private List<Praise> praises;

        @SerializedName("is_favorite")
        private boolean isFavorite;

        @SerializedName("dateline")
        private int dateline;

        @SerializedName("footprint_type")
        private int footprintType;

        @SerializedName("comment_count")
        private int commentCount;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public Contact getUser() {
            return user;
        }

        public void setUser(Contact user) {
            this.user = user;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public int getIsAttach() {
            return isAttach;
        }

        public void setIsAttach(int isAttach) {
            this.isAttach = isAttach;
        }

        public int getAttachNum() {
            return attachNum;
        }

        public void setAttachNum(int attachNum) {
            this.attachNum = attachNum;
        }

        public ImageAttachment getPhoto() {
            return photo;
        }

        public void setPhoto(ImageAttachment photo) {
            this.photo = photo;
        }

        public boolean isPraise() {
            return isPraise;
        }

        public void setPraise(boolean isPraise) {
            this.isPraise = isPraise;
        }

        public boolean isShare() {
            return isShare;
        }

        public void setShare(boolean isShare) {
            this.isShare = isShare;
        }

        /**
         * A missing list is replaced by an empty ArrayList that is stored, so items that callers
         * add to the returned list stay in the object.
         */
        public List<Praise> getPraises() {
            if (praises == null) {
                praises = new ArrayList<>();
            }
            return praises;
        }

        public void setPraises(List<Praise> praises) {
            this.praises = praises;
        }

        public boolean isFavorite() {
            return isFavorite;
        }

        public void setFavorite(boolean favorite) {
            isFavorite = favorite;
        }

        public int getDateline() {
            return dateline;
        }

        public void setDateline(int dateline) {
            this.dateline = dateline;
        }

        public int getFootprintType() {
            return footprintType;
        }

        public void setFootprintType(int footprintType) {
            this.footprintType = footprintType;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }
    }

    /**
     * This is null when the reply has no "photo_detail" key, because no default is created.
     */
    @SerializedName("photo_detail")
    private PhotoDetail photoDetail;

    public PhotoDetail getPhotoDetail() {
        return photoDetail;
    }

    public void setPhotoDetail(PhotoDetail photoDetail) {
        this.photoDetail = photoDetail;
    }
}
