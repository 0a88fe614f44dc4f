/*
 * Parses a school home screen: each "categories" element becomes a Category with a cover, a link,
 * a name, a template and a type, and the cover is its own nested object holding a single photo
 * string.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppShowSchoolHomeResponse extends InterfaceResponse implements Serializable {

    @SerializedName("categories")
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * A separate type from AppShowAppHomeResponse.Category despite the same simple name, with
     * different fields, so imports must pick the intended one.
     */
    public static class Category implements Serializable {
        /**
         * Null when the category has no cover object, so getCover().getPhoto() needs a null check
         * first.
         */
        @SerializedName("cover")
        private Cover cover;

        @SerializedName("link")
        private String link;

        @SerializedName("name")
        private String name;

        @SerializedName("template")
        private String template;

        @SerializedName("type")
        private String type;

        public Cover getCover() {
            return cover;
        }

        public String getLink() {
            return link;
        }

        public String getName() {
            return name;
        }

        public String getTemplate() {
            return template;
        }

        public String getType() {
            return type;
        }

        public static class Cover implements Serializable {
            @SerializedName("photo")
            private String photo;

            public String getPhoto() {
                return photo;
            }
        }
    }
}
