/*
 * Uploads one local file to cloud storage under the given key and upload token through the
 * library's UploadManager. The outcome reaches the caller's listener only as a single boolean,
 * taken from the response's isOK().
 */
package com.renvenia.http;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

public class HttpUpLoadFile {

    /**
     * 上传监听
     */
    public interface OnUploadListener {
        /**
         * Receives true only when the upload response reports success.
         */
        void onUploadComplete(Boolean info);
    }

    /**
     * 七牛上传文件
     */
    public static void uploadFile(String filePaht, String key, String upToken, final OnUploadListener onUploadListener,
                                         UploadOptions options) {

        // A new UploadManager is made on each call. The result never comes back as a return value,
        // only through the completion handler, which calls onUploadListener unconditionally, so
        // the listener must not be null.
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(upToken, filePaht, key,new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // The key and the response body are dropped. Only the value of info.isOK() reaches
                // the listener.
                onUploadListener.onUploadComplete(info.isOK());
            }
        }, options);
    }
}
