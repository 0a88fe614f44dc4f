/*
 * Holds the reply listing articles: the categoryArticles array is read into a Collection of
 * Assistant beans. The field is public as well as exposed through accessors.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

import net.pellato.android.duxue.entity.bean.Assistant;

public class UsersShowArticleListResponse extends InterfaceResponse implements Serializable {

    @SerializedName("categoryArticles")
    public Collection<Assistant> assistant;

    public Collection<Assistant> getAssistant() {
        return assistant;
    }

    public void setAssistant(Collection<Assistant> assistant) {
        this.assistant = assistant;
    }
}
