/*
 * The boolean form of the status reply: status is read as true or false and defaults to false when
 * missing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResultResponse extends InterfaceResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
