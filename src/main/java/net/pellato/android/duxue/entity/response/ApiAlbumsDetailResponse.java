/*
 * Gson model of the album detail reply. The "album_detail" array becomes a list of AlbumDetail
 * entries, each holding a photo's id, album id, uid, pixel size, photo address, dateline and
 * display order. timeTitle, check and allCheck have no SerializedName. Gson fills them only if the
 * JSON has keys with exactly those field names, so they are otherwise null or false until their
 * setters are called. getAlbumDetails gives no default and returns null when the key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ApiAlbumsDetailResponse extends InterfaceResponse implements Serializable {

    @SerializedName("album_detail")
    private List<AlbumDetail> albumDetails;

    public List<AlbumDetail> getAlbumDetails() {
        return albumDetails;
    }

    public void setAlbumDetails(List<AlbumDetail> albumDetails) {
        this.albumDetails = albumDetails;
    }

    /**
     * AlbumDetail is an inner class, so each instance holds a reference to its outer response, and
     * Java serialization of an entry writes that outer object as well.
     */
    public class AlbumDetail implements Serializable{
        private String timeTitle;
        private boolean check; //是否选中
        private boolean allCheck; //全选

        @SerializedName("id")
        private int id; //图片id

        @SerializedName("album_id")
        private int albumId; //相册id

        @SerializedName("uid")
        private int uid; //用户id

        @SerializedName("width")
        private int width; //图片宽度

        @SerializedName("height")
        private int height; //图片高度

        @SerializedName("photo")
        private String photo; //图片地址

        @SerializedName("dateline")
        private int dateline; //时间戳

        @SerializedName("display_order")
        private int displayOrder; //显示排序

        public String getTimeTitle() {
            return timeTitle;
        }

        public void setTimeTitle(String timeTitle) {
            this.timeTitle = timeTitle;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * A missing photo is turned into "" and stored, so the field is no longer null after the
         * first call.
         */
        public String getPhoto() {
            if (photo == null) {
                photo = "";
            }
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public int getDateline() {
            return dateline;
        }

        public void setDateline(int dateline) {
            this.dateline = dateline;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public boolean isAllCheck() {
            return allCheck;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getAlbumId() {
            return albumId;
        }

        public void setAlbumId(int albumId) {
            this.albumId = albumId;
        }

        public int getDisplayOrder() {
            return displayOrder;
        }

        public void setDisplayOrder(int displayOrder) {
            this.displayOrder = displayOrder;
        }

        public void setAllCheck(boolean allCheck) {
            this.allCheck = allCheck;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }
    }
}
