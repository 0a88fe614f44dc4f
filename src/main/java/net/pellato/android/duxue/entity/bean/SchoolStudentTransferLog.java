/*
 * Holds a card or swipe record parsed from JSON. It reuses the nested Contact.Avatar type, so the
 * avatar object is parsed into that type's fields.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A pick-up card of a student, or one swipe of it.
 */
public class SchoolStudentTransferLog implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("transfer_card")
    private String transferCard;

    @SerializedName("avatar")
    private Contact.Avatar avatar;

    @SerializedName("dateline")
    private long dateline;

    public int getId() {
        return id;
    }

    public String getTransferCard() {
        return transferCard;
    }

    public Contact.Avatar getAvatar() {
        return avatar;
    }

    public long getDateline() {
        return dateline;
    }
}
