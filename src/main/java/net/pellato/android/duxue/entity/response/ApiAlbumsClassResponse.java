/*
 * Carries the album list of a class. Each Album holds counts and text parsed from JSON. Its id and
 * class id are read-only, while the owner, cover, description, photo count and title have setters
 * so callers can change a shown album without refetching.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ApiAlbumsClassResponse extends InterfaceResponse implements Serializable {

    /**
     * Null, not empty, when the key is missing.
     */
    @SerializedName("albums")
    private List<Album> albums;

    public List<Album> getAlbums() {
        return albums;
    }

    public static class Album implements Serializable {
        @SerializedName("id")
        private int id;

        @SerializedName("uid")
        private int uid;

        @SerializedName("class_id")
        private int classId;

        @SerializedName("cover")
        private String cover;

        @SerializedName("description")
        private String description;

        /**
         * A count of photos, not a photo list; setPhotos lets a caller adjust it.
         */
        @SerializedName("photos")
        private int photos;

        @SerializedName("title")
        private String title;

        public int getId() {
            return id;
        }

        public int getUid() {
            return uid;
        }

        /**
         * Setters cover every field but id and classId, so an album's identity and class stay as
         * parsed.
         */
        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getClassId() {
            return classId;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getPhotos() {
            return photos;
        }

        public void setPhotos(int photos) {
            this.photos = photos;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
