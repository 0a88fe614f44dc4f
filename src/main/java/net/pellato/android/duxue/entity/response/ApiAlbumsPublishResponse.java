/*
 * Gson model that reads the "footprint_album" object into a ClassAlbum. The getter returns null
 * when the key is absent, since no default is made.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.ClassAlbum;

public class ApiAlbumsPublishResponse extends InterfaceResponse implements Serializable {

    @SerializedName("footprint_album")
    private ClassAlbum classAlbum;

    public ClassAlbum getClassAlbum() {
        return classAlbum;
    }

    public void setClassAlbum(ClassAlbum classAlbum) {
        this.classAlbum = classAlbum;
    }
}
