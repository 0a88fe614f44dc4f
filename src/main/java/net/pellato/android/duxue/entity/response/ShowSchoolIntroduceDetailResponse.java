/*
 * Gson maps the single object under "article" to an Article; getArticle returns null when the
 * reply omits it.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.Article;

public class ShowSchoolIntroduceDetailResponse extends InterfaceResponse implements Serializable {

    @SerializedName("article")
    private Article article;

    public Article getArticle() {
        return article;
    }
}
