// Stand-in for com.qiniu.android.storage.UpCancellationSignal of the Qiniu Android SDK 7.x (see UploadManager).
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
