// Stand-in for com.amap.api.location.core.AMapLocException of the AMap location SDK 2.x, whose API no registry
// serves: the error of an AMapLocation, code 0 when the fix succeeded.
package com.amap.api.location.core;

public class AMapLocException extends Exception {
    private final int errorCode;

    public AMapLocException() {
        this(0, "success");
    }

    public AMapLocException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
