/*
 * Publishes a class album post: it checks that photos and text are present, then uploads any
 * photos that have no server path yet and finally sends the publish request. upload must be called
 * first, because it sets the album field that every later step reads and updates. Photos go up one
 * at a time through retryUpload and uploadAttachment, with a background delay before each try and
 * the real work posted back to the main thread. The task then calls submitAlbum once every
 * attachment has been handled. Status values 1, 2 and 3 (uploading, failed, done, going by the
 * code's own comments) are written to a per-user cache and broadcast after each change. The static
 * uploadingUuids set is shared by all instances and holds the uuids of albums still in progress.
 */
package net.pellato.android.duxue.module.home.classalbum;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.orhanobut.logger.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.bean.ClassAlbum;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.request.ApiAlbumsPublishRequest;
import net.pellato.android.duxue.entity.request.ApiQiniuFootprintUpTokenRequest;
import net.pellato.android.duxue.entity.response.ApiAlbumsPublishResponse;
import net.pellato.android.duxue.entity.response.ApiQiNiuTokenResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostAlbumPhotoTask {
    private static final String TAG=PostAlbumPhotoTask.class.getSimpleName();

    /**
     * Shared by every task in the process. A uuid is added when upload starts and removed on a
     * successful submit or in onUploadFailed.
     */
    private static HashSet<String> uploadingUuids = new HashSet<>();
    private ClassAlbum album;
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread. This is where
     * toasts and the upload steps run.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static void postToMainThread(final Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Returns the live set itself, so callers see changes as uploads start and end.
     */
    public static HashSet<String> getUploadingUuids() {
        return uploadingUuids;
    }

    /**
     * Entry point. A missing or empty attachment list, or empty detail text, shows a toast and
     * returns before any state changes, so the uuid is never added and nothing is cached.
     */
    public void upload(ClassAlbum classAlbum) {
        this.album = classAlbum;
        //没有图片或没有文字时，就不往下执行了
        if (album.getLocalAttachments() == null || album.getLocalAttachments().isEmpty()) {
            Toast.makeText(MyApplication.getInstance(), R.string.please_choose_photo_first, Toast.LENGTH_SHORT).show();
            return;
        }else if (TextUtils.isEmpty(album.getDetail().toString())){
            Toast.makeText(MyApplication.getInstance(), R.string.input_content, Toast.LENGTH_SHORT).show();
            return;
        }
        // Marks the album as uploading with progress 0 and caches it before any network call, so
        // the stored copy already reflects an upload in progress.
        uploadingUuids.add(album.getUuid());
        album.setStatus(1);
        album.setCurrentProgress(0);
        saveAlbumToCache(album);
        // The token is needed only if at least one attachment lacks a save path. If every photo
        // was already uploaded, for example on a repeat attempt after a failure, the task goes
        // straight to submitAlbum.
        boolean needsToken = false;
        for (ImageAttachment imageAttachment : album.getLocalAttachments()) {
            if (TextUtils.isEmpty(imageAttachment.getSavePath())) {
                needsToken = true;
                break;
            }
        }
        if (needsToken) {
            requestUploadToken();
        }else {
            submitAlbum();
        }
    }

    /**
     * Fetches an upload token and starts the per-photo chain at index 0 with a retry count of 0. A
     * network error marks the whole task failed.
     */
    private void requestUploadToken() {
        ApiQiniuFootprintUpTokenRequest request = new ApiQiniuFootprintUpTokenRequest("api/qiniu/student_footprint_uptoken.json", new ResponseListener<ApiQiNiuTokenResponse>() {
            @Override
            public void onResponse(ApiQiNiuTokenResponse response) {
                ApiQiNiuTokenResponse.QiNiuToken qiNiuToken = response.getQiNiuToken();
                //从第一张开始上传图片
                retryUpload(qiNiuToken, 0, 0);
            }

            @Override
            public void onCacheResponse(ApiQiNiuTokenResponse response) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                onUploadFailed();
            }

            @Override
            public void onFinish() {
            }
        });
        // Caching is turned off, so each attempt asks the server for a fresh token.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Schedules one upload attempt. Counts 0, 1 and 2 wait 5, 10 and 15 seconds before calling
     * uploadAttachment, and any count of 3 or more fails the task at once. Even the first try of
     * each photo waits 5 seconds.
     */
    private void retryUpload(ApiQiNiuTokenResponse.QiNiuToken qiNiuToken, int currentIndex, int retryQiNiuCount) {
        Logger.d("processData: mAlbum.getUuid(): " + album.getUuid() + ", number: " + currentIndex + ", retryCount: " + retryQiNiuCount);
        if (retryQiNiuCount < 3) {
            final ApiQiNiuTokenResponse.QiNiuToken token = qiNiuToken;
            final int number = currentIndex;
            final int retryCount = retryQiNiuCount;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //按重试次数等待一下
                    try {
                        // Sleeps on a plain background thread, so the UI thread is not blocked. If
                        // the thread is interrupted, the wait ends early and the attempt is still
                        // posted.
                        Thread.sleep(5000 + retryCount * 5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //发回UI线程进行下一步
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs back on the main thread, so the upload callbacks and the album
                            // state are handled from one thread.
                            uploadAttachment(token, number, retryCount);
                        }
                    });
                }
            }).start();
        } else {
            Logger.d("processData: retryCount >= 3");
            onUploadFailed();
        }
    }

    /**
     * Handles the attachment at currentIndex. An entry that is null, has no local path or already
     * has a save path is skipped without waiting for another delay before the next index. A local
     * file that is missing or is a directory fails the whole task.
     */
    private void uploadAttachment(final ApiQiNiuTokenResponse.QiNiuToken qiNiuToken, final int currentIndex, final int retryCount) {
        if (album.getLocalAttachments().get(currentIndex) != null
                && !TextUtils.isEmpty(album.getLocalAttachments().get(currentIndex).getLocalPath())
                && TextUtils.isEmpty(album.getLocalAttachments().get(currentIndex).getSavePath())) {
            // The local path is stored as a URI string; getPath turns it into a file path for the
            // File below.
            String imagePath = Uri.parse(album.getLocalAttachments().get(currentIndex).getLocalPath()).getPath();
            File pictureFile = new File(imagePath);
            if (pictureFile.exists() && !pictureFile.isDirectory()) {
                HashMap<String, String> params = new HashMap<>();
                // Sent as a custom upload parameter carrying the file name.
                params.put("x:fname", pictureFile.getName());
                LogUtil.error(TAG, "paramsMap: " + params);
                UploadManager uploadManager = new UploadManager();
                // The storage key is the token's key prefix plus the file name. On success the SDK
                // hands that key back, and the code stores it as the save path.
                uploadManager.put(pictureFile.getPath(), qiNiuToken.getKeyPrefix() + pictureFile.getName(), qiNiuToken.getUpToken(), new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        LogUtil.error(TAG, "complete: key: " + key + ", info.isOK(): " + info.isOK() + ", info: " + info + ", response: " + response);
                        if (info.isOK()) {
                            // A retry count of 1000 is past the limit of 3, so an OK reply with no
                            // body ends in onUploadFailed instead of another try.
                            if (response == null) {
                                Logger.d("response == null");
                                retryUpload(qiNiuToken, currentIndex, 1000);
                            } else {
                                //1.添加附件
                                ImageAttachment imageAttachment = album.getLocalAttachments().get(currentIndex);
                                imageAttachment.setSavePath(key);
                                try {
                                    // Takes the MIME type, format, width, height and size from the
                                    // storage reply. These are the fields submitAlbum later sends
                                    // to the server.
                                    imageAttachment.setMimeType(response.getString("mimeType"));
                                    imageAttachment.setExtension(response.getString("format"));
                                    imageAttachment.setWidth(response.getInt("w"));
                                    imageAttachment.setHeight(response.getInt("h"));
                                    imageAttachment.setSize(response.getInt("size"));
                                    // The order number is the photo's position in the local list,
                                    // so photos skipped earlier leave gaps in the numbering.
                                    imageAttachment.setOrderNumber(currentIndex);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Clearing the save path again means submitAlbum leaves this
                                    // photo out. The count of 1000 then fails the task at once.
                                    imageAttachment.setSavePath(null);
                                    retryUpload(qiNiuToken, currentIndex, 1000);
                                    return;
                                }
                                album.setStatus(1);
                                // Progress is the index of the photo just finished. With three
                                // photos it reads 0, 1, 2 during the upload, and the successful
                                // submit sets it to 3.
                                album.setCurrentProgress(currentIndex);
                                saveAlbumToCache(album);
                                //2.继续上传下一张
                                if (currentIndex + 1 < album.getLocalAttachments().size()) {
                                    retryUpload(qiNiuToken, currentIndex + 1, 0);
                                } else {
                                    //3.提交
                                    submitAlbum();
                                }
                            }
                        } else {
                            // A failed storage reply retries the same photo with the count raised
                            // by one. After the third failure the task is marked failed.
                            retryUpload(qiNiuToken, currentIndex, retryCount + 1);
                        }
                    }
                }, new UploadOptions(params, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                    }
                }, null));
            } else {
                LogUtil.error(TAG, "!pictureFile.exists(): " + pictureFile.toString());
                //失败
                onUploadFailed();
            }
        } else {
            //继续上传下一张
            if (currentIndex + 1 < album.getLocalAttachments().size()) {
                retryUpload(qiNiuToken, currentIndex + 1, 0);
            } else {
                //处理完毕
                //3.提交
                submitAlbum();
            }
        }
    }

    /**
     * Builds a JSON array of every attachment that has a save path, in list order, and sends it
     * with the album's class id, id, detail, uuid, share flag and attachment count.
     */
    private void submitAlbum() {
        String attachments = null;
        if (album.getLocalAttachments() != null && !album.getLocalAttachments().isEmpty()) {
            List<ImageAttachment> attachmentList = album.getLocalAttachments();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < attachmentList.size(); i ++) {
                ImageAttachment attachment = attachmentList.get(i);
                if (!TextUtils.isEmpty(attachment.getSavePath())) {
                    JSONObject object;
                    try {
                        object = new JSONObject();
                        object.put("savepath", attachment.getSavePath());
                        object.put("mime_type", attachment.getMimeType());
                        object.put("extension", attachment.getExtension());
                        object.put("width", attachment.getWidth());
                        object.put("height", attachment.getHeight());
                        object.put("size", attachment.getSize());
                        object.put("order_num", attachment.getOrderNumber());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If building a photo's entry throws, that photo is left out and the loop
                        // moves on to the next one.
                        continue;
                    }
                    jsonArray.put(object);
                }
            }
            // With no uploaded photos the attachments string stays null and attachNum keeps the
            // value the album already had. Otherwise attachNum becomes the number of entries sent.
            if (jsonArray.length() > 0) {
                attachments = jsonArray.toString();
                album.setAttachNum(jsonArray.length());
            }
        }
        ApiAlbumsPublishRequest request = new ApiAlbumsPublishRequest(album.getClassId(), album.getId(), album.getDetail(), album.getUuid(), album.isShare(), album.getAttachNum(), attachments, new ResponseListener<ApiAlbumsPublishResponse>() {
            @Override
            public void onResponse(ApiAlbumsPublishResponse response) {
                // Only a reply that holds a class album counts as success. The toast wording
                // depends on whether any photos were attached.
                if (response != null && response.getClassAlbum() != null) {
                    if (album.getAttachNum() > 0) {
                        Toast.makeText(MyApplication.getInstance(), R.string.all_pic_upload, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MyApplication.getInstance(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                    }
                    if (uploadingUuids.contains(album.getUuid())) {
                        uploadingUuids.remove(album.getUuid());
                    }
                    album.setAlbum(response.getClassAlbum().getAlbum());
                    album.setAttachments(response.getClassAlbum().getAttachments());
                    // Status 3 makes saveAlbumToCache remove this album from the pending cache
                    // list. The album copied from the server reply is still posted on the event
                    // bus.
                    album.setStatus(3);
                    album.setCurrentProgress(album.getLocalAttachments().size());
                    saveAlbumToCache(album);
                }
            }

            @Override
            public void onCacheResponse(ApiAlbumsPublishResponse response) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The generic failure toast shows first. A server-supplied error message, if the
                // error carries one, is shown after it.
                onUploadFailed();
                if (volleyError instanceof CustomError) {
                    CustomError customError = (CustomError) volleyError;
                    if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null
                            && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    /**
     * Updates the per-user list of pending albums, keyed by the current user id. Locking on
     * ClassAlbum.class keeps the load, change and save from running at the same time as another
     * call here.
     */
    private void saveAlbumToCache(ClassAlbum classAlbum) {
        synchronized (ClassAlbum.class) {
            List<ClassAlbum> saveList = CacheUtil.loadList("class_album_" + Common.getInstance().getCurrentUserId(), ClassAlbum.class);
            if (saveList == null) {
                saveList = new ArrayList<>();
            }
            if (!saveList.isEmpty()) {
                boolean isContain = false;
                // Searches from the end for the same uuid. Status 1 or 2 replaces the stored copy
                // in place, status 3 removes it, and the search stops at the first match.
                for (int i = saveList.size() - 1; i >= 0; i--) {
                    if (saveList.get(i).getUuid().equals(classAlbum.getUuid())) {
                        isContain = true;
                        //存在
                        switch (classAlbum.getStatus()) {
                            case 1:
                            case 2:
                                //正在上传或者失败了
                                saveList.set(i, classAlbum);
                                break;
                            case 3:
                                //上传成功
                                saveList.remove(i);
                                break;
                        }
                        break;
                    }
                }
                // A new album that has not finished goes to the front of the list. A finished
                // album that was never stored is not added.
                if (!isContain && classAlbum.getStatus() != 3) {
                    saveList.add(0, classAlbum);
                }
            } else {
                //不存在
                switch (classAlbum.getStatus()) {
                    case 1:
                    case 2:
                        //正在上传或者失败了
                        saveList.add(classAlbum);
                        break;
                }
            }
            CacheUtil.saveList("class_album_" + Common.getInstance().getCurrentUserId(), saveList);
            // Posts the album field, not the parameter. Both are the same object in every call in
            // this class.
            EventBus.getDefault().post(album);
        }
    }

    /**
     * Clears the in-progress mark and stores status 2 with progress 0. Photos already uploaded
     * keep their save paths, so a later upload call skips them.
     */
    private void onUploadFailed() {
        Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
        if (uploadingUuids.contains(album.getUuid())) {
            uploadingUuids.remove(album.getUuid());
        }
        album.setStatus(2);
        album.setCurrentProgress(0);
        saveAlbumToCache(album);
    }
}
