/*
 * Gson fills status and link from the body. status reads false and link null when their keys are
 * absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QrCodeResponse extends InterfaceResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("link")
    private String link;

    public boolean isStatus() {
        return status;
    }

    public String getLink() {
        return link;
    }
}
