/*
 * Parses one article: the "article" object becomes Article with an id, a type, a cover image, the
 * detail body, a display time and a title. Only detail has a setter, so a caller can replace the
 * body text on a parsed article while the rest stays as received.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.Contact;

public class AppShowArticleResponse extends InterfaceResponse implements Serializable {

    @SerializedName("article")
    private Article article;

    public Article getArticle() {
        return article;
    }

    public static class Article implements Serializable {
        @SerializedName("id")
        private int id;

        @SerializedName("article_type")
        private String articleType;

        /**
         * Reuses the Contact.Avatar type for the cover image.
         */
        @SerializedName("cover")
        private Contact.Avatar cover;

        @SerializedName("detail")
        private String detail;

        /**
         * The display time arrives as a ready string, unlike the int datelines in other replies,
         * and is not parsed here.
         */
        @SerializedName("display_time")
        private String displayTime;

        @SerializedName("title")
        private String title;

        public int getId() {
            return id;
        }

        public String getArticleType() {
            return articleType;
        }

        public Contact.Avatar getCover() {
            return cover;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getDisplayTime() {
            return displayTime;
        }

        public String getTitle() {
            return title;
        }
    }
}
