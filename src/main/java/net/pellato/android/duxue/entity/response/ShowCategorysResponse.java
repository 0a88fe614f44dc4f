/*
 * Gson reads the "categories" array into Category entries, each with a link, a name and a template
 * string, all exposed only through getters.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShowCategorysResponse extends InterfaceResponse implements Serializable {

    /**
     * The list is null rather than empty when the reply lacks "categories".
     */
    @SerializedName("categories")
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }

    public static class Category implements Serializable {
        @SerializedName("link")
        private String link;

        @SerializedName("name")
        private String name;

        @SerializedName("template")
        private String template;

        public String getLink() {
            return link;
        }

        public String getName() {
            return name;
        }

        public String getTemplate() {
            return template;
        }
    }
}
