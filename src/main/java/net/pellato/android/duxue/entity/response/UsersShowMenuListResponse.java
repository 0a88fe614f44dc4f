/*
 * Gson reads a two-level menu: the "category_list" array yields Category entries, each with a
 * category_name, a url and a child_menu_list of ChildMenu entries. ChildMenu uses the same
 * category_name and url keys as Category but has no list of its own, so the tree stops at two
 * levels.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UsersShowMenuListResponse extends InterfaceResponse implements Serializable {

    @SerializedName("category_list")
    private List<Category> categoryList;

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public static class Category implements Serializable {
        @SerializedName("category_name")
        private String categoryName;

        @SerializedName("url")
        private String url;

        /**
         * The list is null when a category has no child_menu_list key, so code that iterates it
         * has to handle null.
         */
        @SerializedName("child_menu_list")
        private List<ChildMenu> childMenuList;

        public String getCategoryName() {
            return categoryName;
        }

        public String getUrl() {
            return url;
        }

        public List<ChildMenu> getChildMenuList() {
            return childMenuList;
        }
    }

    /**
     * ChildMenu is a static class declared beside Category rather than inside it, so Gson builds
     * it with no enclosing instance.
     */
    public static class ChildMenu implements Serializable {
        @SerializedName("category_name")
        private String categoryName;

        @SerializedName("url")
        private String url;

        public String getCategoryName() {
            return categoryName;
        }

        public String getUrl() {
            return url;
        }
    }
}
