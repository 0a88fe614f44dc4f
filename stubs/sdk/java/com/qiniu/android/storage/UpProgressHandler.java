// Stand-in for com.qiniu.android.storage.UpProgressHandler of the Qiniu Android SDK 7.x (see UploadManager).
package com.qiniu.android.storage;

public interface UpProgressHandler {
    /** Called on the main thread with the share of the file sent so far, 0 to 1. */
    void progress(String key, double percent);
}
