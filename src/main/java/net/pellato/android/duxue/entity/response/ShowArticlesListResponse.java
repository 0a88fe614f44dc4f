/*
 * Gson maps the reply's "articles" array to a list of Article beans; the list is null if the key
 * is missing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Article;

public class ShowArticlesListResponse extends InterfaceResponse implements Serializable {

    @SerializedName("articles")
    private List<Article> articles;

    public List<Article> getArticles() {
        return articles;
    }
}
