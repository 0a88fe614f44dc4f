/*
 * Parses a list of favorites, each carrying an id, a cover, a dateline, a link, a subtitle, a type
 * and a user read as Contact. Gson fills the nested Favorite and Cover classes through their
 * SerializedName keys, and callers reach the values only through the getters.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

public class FavoritesShowFavoritesResponse extends InterfaceResponse implements Serializable {

    /**
     * The field has no initializer, so it is null, not an empty list, when the body lacks
     * "favorite"; callers must check before iterating.
     */
    @SerializedName("favorite")
    private List<Favorite> favorite;

    public List<Favorite> getFavorite() {
        return favorite;
    }

    public static class Favorite implements Serializable {
        @SerializedName("id")
        private int id;

        @SerializedName("cover")
        private Cover cover;

        /**
         * Read as an int, so a missing dateline leaves 0.
         */
        @SerializedName("dateline")
        private int dateline;

        @SerializedName("link")
        private String link;

        @SerializedName("subtitle")
        private String subtitle;

        @SerializedName("type")
        private String type;

        /**
         * The user reuses the Contact bean, so its JSON must match Contact's field names.
         */
        @SerializedName("user")
        private Contact user;

        public int getId() {
            return id;
        }

        public Cover getCover() {
            return cover;
        }

        public int getDateline() {
            return dateline;
        }

        public String getLink() {
            return link;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getType() {
            return type;
        }

        public Contact getUser() {
            return user;
        }

        /**
         * Cover wraps a single photo string, which stays null when the cover object has no "photo"
         * key.
         */
        public static class Cover implements Serializable {
            @SerializedName("photo")
            private String photo;

            public String getPhoto() {
                return photo;
            }
        }
    }
}
