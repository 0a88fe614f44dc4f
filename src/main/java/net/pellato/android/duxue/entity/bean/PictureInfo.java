/*
 * Mutable holder pairing a picture's content uri with its file on disk and its pixel size, each
 * read and written through its own accessor with no checks. It is not Serializable, unlike the
 * beans around it.
 */
package net.pellato.android.duxue.entity.bean;

import android.net.Uri;

import java.io.File;

/**
 * A picked or captured picture: its uri, its (compressed) file and size.
 */
public class PictureInfo {

    private Uri uri;

    private File file;

    /**
     * Width and height stay 0 until set, since int fields default to zero.
     */
    private int width;

    private int height;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
