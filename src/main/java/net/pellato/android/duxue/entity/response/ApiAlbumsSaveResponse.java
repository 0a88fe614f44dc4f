/*
 * Gson model that reads the "album" object into ApiAlbumsClassResponse.Album, reusing that reply's
 * album type.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiAlbumsSaveResponse extends InterfaceResponse implements Serializable {
    @SerializedName("album")
    private ApiAlbumsClassResponse.Album album;

    /**
     * This has no SerializedName, so Gson only sets it from a JSON key named exactly "isUpdate".
     * Otherwise it stays false until setUpdate is called.
     */
    private boolean isUpdate;

    public ApiAlbumsClassResponse.Album getAlbum() {
        return album;
    }

    public void setAlbum(ApiAlbumsClassResponse.Album album) {
        this.album = album;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }
}
