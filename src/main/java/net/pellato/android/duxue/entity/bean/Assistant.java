/*
 * Read-only Gson model of an assistant article; Gson fills all five fields from their keys by
 * reflection, and the class offers only getters.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An article sent by the assistant account.
 */
public class Assistant implements Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("article_cover")
    private String articleCover;

    @SerializedName("url")
    private String url;

    /**
     * Unlike Article, dateline is a String here, so Gson does no numeric parsing for it.
     */
    @SerializedName("dateline")
    private String dateline;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getArticleCover() {
        return articleCover;
    }

    public String getUrl() {
        return url;
    }

    public String getDateline() {
        return dateline;
    }
}
