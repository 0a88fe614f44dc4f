/*
 * Base of the response classes: Gson reads error, update_time and is_sync into it, and each
 * subclass adds its own payload fields. The request classes parse a body into a subclass and pass
 * the result to checkError.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 所有接口响应的公共部分：错误对象，以及增量更新用的 update_time 和 is_sync。
 */
public class InterfaceResponse implements Serializable {

    /**
     * Stays null when the body has no "error" object.
     */
    @SerializedName("error")
    private Error error;

    /**
     * Gson leaves the primitive fields at 0 when their keys are absent, so 0 here also means "not
     * sent".
     */
    @SerializedName("update_time")
    private long updateTime;

    /**
     * An int, not a boolean, so the JSON must carry a number for is_sync.
     */
    @SerializedName("is_sync")
    private int isSync;

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public static class Error implements Serializable {

        @SerializedName("error")
        private String error;

        @SerializedName("error_code")
        private int errorCode;

        /**
         * Kept alongside the one-string constructor; an Error built with only a message keeps
         * errorCode at 0.
         */
        public Error() {
        }

        public Error(String error) {
            this.error = error;
        }

        public String getError() {
            return error;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
