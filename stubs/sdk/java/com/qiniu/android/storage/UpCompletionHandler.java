// Stand-in for com.qiniu.android.storage.UpCompletionHandler of the Qiniu Android SDK 7.x (see UploadManager).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    /** Called on the main thread; response is the JSON the upload server answered, or null. */
    void complete(String key, ResponseInfo info, JSONObject response);
}
