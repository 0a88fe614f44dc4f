/*
 * Gson-mapped article that is also Serializable. Every field except detail is read-only after
 * deserialization, and the cover photo sits one level down in the nested Cover object.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An article of a school channel or introduction.
 */
public class Article implements Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("subtitle")
    private String subtitle;

    /**
     * cover is a JSON object such as {"photo": "..."}, not a string, and is null when the key is
     * missing.
     */
    @SerializedName("cover")
    private Cover cover;

    @SerializedName("detail")
    private String detail;

    /**
     * link and article_url are separate keys with separate getters; nothing here derives one from
     * the other.
     */
    @SerializedName("link")
    private String link;

    @SerializedName("article_url")
    private String articleUrl;

    /**
     * dateline (a long) and display_time (text) are both kept as received; no conversion between
     * them happens here.
     */
    @SerializedName("dateline")
    private long dateline;

    @SerializedName("display_time")
    private String displayTime;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Cover getCover() {
        return cover;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getLink() {
        return link;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public long getDateline() {
        return dateline;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    /**
     * Static, so Gson can build it without an enclosing Article. It is Serializable because
     * serializing an Article also writes its cover.
     */
    public static class Cover implements Serializable {

        @SerializedName("photo")
        private String photo;

        public String getPhoto() {
            return photo;
        }
    }
}
