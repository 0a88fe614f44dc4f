/*
 * Describes one image by its server id and photo key, two file paths, width, height, size, type
 * strings and two ordering numbers, all but one field mapped to JSON keys for Gson. Plain getters
 * and setters hold the values. Instances also travel inside the serialized attachment columns of
 * Footprint rows.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A picture attached to a post, topic, album or message: its server photo key, or the local file
 * while it is being uploaded.
 */
public class ImageAttachment implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the class shape. Adding or
     * removing fields changes it, and attachment lists already stored in serialized columns then
     * fail to deserialize.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("photo")
    private String photo;

    /**
     * localPath and savePath have JSON keys too, so Gson sends and receives them with the server
     * fields. Each stays null if it is never set.
     */
    @SerializedName("local_path")
    private String localPath;

    @SerializedName("save_path")
    private String savePath;

    /**
     * width, height and size read 0 when the JSON omits them, and nothing here checks them against
     * the file.
     */
    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    @SerializedName("size")
    private int size;

    @SerializedName("extension")
    private String extension;

    @SerializedName("mime_type")
    private String mimeType;

    /**
     * displayOrder has a setter but no getter, while orderNumber has both; the two numbers are
     * independent.
     */
    @SerializedName("display_order")
    private int displayOrder;

    @SerializedName("order_number")
    private int orderNumber;

    /**
     * checkAll has no SerializedName and no setter, so it stays false unless deserialization fills
     * it.
     */
    private boolean checkAll;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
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

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public boolean isCheckAll() {
        return checkAll;
    }
}
