/*
 * Carries the whole app home screen in one object: adverts, album photos, categories, class
 * messages, footprints, an introduction, a tip and version data. Album photos, categories, class
 * messages and footprints have setters, so a caller can swap those lists on a parsed reply, while
 * adverts, introduction, tips and version are read-only. Category.setCategory lets a held category
 * take over another category's values in place, and Tip.isNotNull reports whether the tip has any
 * text.
 */
package net.pellato.android.duxue.entity.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Footprint;

public class AppShowAppHomeResponse extends InterfaceResponse implements Serializable {

    @SerializedName("adverts")
    private List<Advert> adverts;

    @SerializedName("album_photos")
    private List<AlbumPhoto> albumPhotos;

    @SerializedName("categories")
    private List<Category> categories;

    /**
     * The element type is shared with the class message and school message list replies, so
     * changing MessageDetail changes all three.
     */
    @SerializedName("class_messages")
    private List<ClassesShowClassMessageDetailResponse.MessageDetail> classMessages;

    @SerializedName("footprints")
    private List<Footprint> footprints;

    @SerializedName("introduction")
    private Introduction introduction;

    @SerializedName("tips")
    private Tip tips;

    @SerializedName("version")
    private Version version;

    public List<Advert> getAdverts() {
        return adverts;
    }

    public List<AlbumPhoto> getAlbumPhotos() {
        return albumPhotos;
    }

    /**
     * Replaces the list reference without copying, so later changes to the passed list show
     * through getAlbumPhotos.
     */
    public void setAlbumPhotos(List<AlbumPhoto> albumPhotos) {
        this.albumPhotos = albumPhotos;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<ClassesShowClassMessageDetailResponse.MessageDetail> getClassMessages() {
        return classMessages;
    }

    public void setClassMessages(List<ClassesShowClassMessageDetailResponse.MessageDetail> classMessages) {
        this.classMessages = classMessages;
    }

    public List<Footprint> getFootprints() {
        return footprints;
    }

    public void setFootprints(List<Footprint> footprints) {
        this.footprints = footprints;
    }

    public Introduction getIntroduction() {
        return introduction;
    }

    public Tip getTips() {
        return tips;
    }

    public Version getVersion() {
        return version;
    }

    public static class Advert implements Serializable {
        @SerializedName("photo")
        private String photo;

        @SerializedName("url")
        private String url;

        @SerializedName("url_type")
        private String urlType;

        public String getPhoto() {
            return photo;
        }

        public String getUrl() {
            return url;
        }

        public String getUrlType() {
            return urlType;
        }
    }

    public static class AlbumPhoto implements Serializable {
        @SerializedName("photo")
        private String photo;

        public String getPhoto() {
            return photo;
        }
    }

    /**
     * Non-static, unlike its siblings, so creating a Category in code needs an enclosing
     * AppShowAppHomeResponse instance, written as outer.new Category().
     */
    public class Category implements Serializable {
        @SerializedName("id")
        private int id;

        @SerializedName("icon")
        private String icon;

        @SerializedName("link")
        private String link;

        @SerializedName("name")
        private String name;

        @SerializedName("type")
        private String type;

        public int getId() {
            return id;
        }

        public String getIcon() {
            return icon;
        }

        public String getLink() {
            return link;
        }

        public String getName() {
            return name;
        }

        /**
         * Changes only the name; id, icon, link and type stay as they were, unlike setCategory,
         * which overwrites all five.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        /**
         * 用服务器返回的栏目更新本地栏目
         */
        public void setCategory(Category category) {
            // Copies the fields one by one, so the receiving object keeps its identity and any
            // list holding it sees the new values. A null argument throws NullPointerException
            // here, and passing the object itself changes nothing.
            this.id = category.id;
            this.icon = category.icon;
            this.link = category.link;
            this.name = category.name;
            this.type = category.type;
        }
    }

    public static class Introduction implements Serializable {
        /**
         * Raw int flag as sent; it is not turned into a boolean here, unlike Tip's is_show.
         */
        @SerializedName("is_browser")
        private int isBrowser;

        @SerializedName("photo")
        private String photo;

        @SerializedName("url")
        private String url;

        public int getIsBrowser() {
            return isBrowser;
        }

        public String getPhoto() {
            return photo;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Tip implements Serializable {
        @SerializedName("content")
        private String content;

        /**
         * Maps "is_show" to show so the getter reads as isShow(); the JSON must hold a true or
         * false literal.
         */
        @SerializedName("is_show")
        private boolean show;

        public String getContent() {
            return content;
        }

        public boolean isShow() {
            return show;
        }

        /**
         * True only when content is non-null and non-empty, by TextUtils.isEmpty: null gives
         * false, "" gives false, and " " gives true because whitespace counts as text. It ignores
         * the show flag, so callers that need both must also call isShow.
         */
        public boolean isNotNull() {
            return !TextUtils.isEmpty(content);
        }
    }

    public static class Version implements Serializable {
        @SerializedName("android_changelog")
        private String androidChangelog;

        @SerializedName("android_download_url")
        private String androidDownloadUrl;

        /**
         * Raw int passed through unchanged; nothing here decides whether an update is required.
         */
        @SerializedName("android_update")
        private int androidUpdate;

        @SerializedName("android_version")
        private String androidVersion;

        @SerializedName("android_version_code")
        private int androidVersionCode;

        public String getAndroidChangelog() {
            return androidChangelog;
        }

        public String getAndroidDownloadUrl() {
            return androidDownloadUrl;
        }

        public int getAndroidUpdate() {
            return androidUpdate;
        }

        public String getAndroidVersion() {
            return androidVersion;
        }

        public int getAndroidVersionCode() {
            return androidVersionCode;
        }
    }
}
