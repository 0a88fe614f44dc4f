/*
 * Adds a favorite object to the inherited error and sync fields. Favorite declares no fields, and
 * getFavorite returns null when the body has no "favorite" key.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FavoritesCreateFlipFavoriteResponse extends InterfaceResponse implements Serializable {

    @SerializedName("favorite")
    private Favorite favorite;

    public Favorite getFavorite() {
        return favorite;
    }

    public static class Favorite implements Serializable {
    }
}
