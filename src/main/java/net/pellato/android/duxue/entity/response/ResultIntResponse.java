/*
 * Holds an integer status. Any value other than 1 is not success, including the 0 that Gson leaves
 * when the key is missing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * status 为 1 表示成功。
 */
public class ResultIntResponse extends InterfaceResponse implements Serializable {

    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
