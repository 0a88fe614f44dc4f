package net.pellato.android.duxue.module.classes.homework.entity;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

/**
 * An attachment in a homework or notice form. A file picked on the device has a file, a name and
 * a size; an attachment already on the server has an id, a name and its uri. After upload, path
 * holds the storage key. File and uri are kept as strings, so a saved draft holds them as plain
 * JSON text.
 */
public class LocalAttach implements Serializable {

    private int id;

    private String name;

    private long size;

    private String filePath;

    private String uri;

    private String path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public File getFile() {
        return filePath == null ? null : new File(filePath);
    }

    public void setFile(File file) {
        this.filePath = file == null ? null : file.getPath();
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    public void setUri(Uri uri) {
        this.uri = uri == null ? null : uri.toString();
    }

    public void setPath(String path) {
        this.path = path;
    }
}
