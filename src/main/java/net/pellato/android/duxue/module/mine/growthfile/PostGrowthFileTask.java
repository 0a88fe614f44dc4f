/*
 * Saves a student footprint to the server, first uploading its new local images to Qiniu when
 * needed. saveFootprint marks the footprint's uuid as in progress in a static set, then either
 * submits at once or asks for an upload token. After the token, scheduleUploadRetry waits on a
 * background thread and hands back to the main thread for uploadAttachment, which walks the
 * attachment list one index at a time and finally calls submitFootprint. Submission creates or
 * updates the record, drops it from the per-user cache and posts a GrowFileEvent. The success and
 * error handlers remove the uuid from the set.
 */
package net.pellato.android.duxue.module.mine.growthfile;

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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.request.ApiQiniuFootprintUpTokenRequest;
import net.pellato.android.duxue.entity.request.ApiStudentFootprintRequest;
import net.pellato.android.duxue.entity.request.ApiStudentFootprintSaveRequest;
import net.pellato.android.duxue.entity.response.ApiQiNiuTokenResponse;
import net.pellato.android.duxue.entity.response.UsersCreateStudentFootprintResponse;
import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse.Footprint;
import net.pellato.android.duxue.entity.response.UsersUpdateStudentFootprintResponse;
import net.pellato.android.duxue.module.mine.growthfile.bean.GrowFileEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostGrowthFileTask {
    private static final String TAG = PostGrowthFileTask.class.getSimpleName();
    /**
     * Uuids of footprints whose save is still under way. It is static, so all instances share it,
     * and getUploadingUuids exposes it. saveFootprint adds to it; it is emptied for a uuid when
     * that save succeeds, fails or is given up.
     */
    private static HashSet<String> uploadingUuids = new HashSet<>();


    /**
     * Main-looper handler. The sleeping retry threads post through it, so uploadAttachment, its
     * Toasts and the Qiniu put start on the main thread, not on the worker.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Queues the runnable on the main looper; it runs after the main thread finishes its current
     * work.
     */
    private static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Returns the live set itself, not a copy, so callers see the same in-progress uuids that this
     * class changes.
     */
    public static HashSet<String> getUploadingUuids() {
        return uploadingUuids;
    }

    /**
     * Entry point. A footprint with id > 0 is treated as an edit; any other id means a new record.
     * A new footprint takes the upload path whenever it has at least one attachment. An edit takes
     * it only when some attachment has a non-empty local path, that is, a picture still on the
     * device. Otherwise the record is submitted directly, with no token request.
     */
    public void saveFootprint(final Footprint footprint) {
        // Marked before any branching, so every path below, including the direct submit, runs with
        // the uuid in the set.
        uploadingUuids.add(footprint.getUuid());
        boolean haveAttachs = false;
        boolean hasMod = false; //改了图片
        boolean isModifying = footprint.getId() > 0;
        if (footprint.getAttachments() != null && !footprint.getAttachments().isEmpty()) {
            haveAttachs = true;
            if (isModifying) {
                for (ImageAttachment attachment : footprint.getAttachments()) {
                    if (!TextUtils.isEmpty(attachment.getLocalPath())) {
                        hasMod = true; //改了图片
                        break;
                    }
                }
            }
        }
        if (isModifying) {
            if (hasMod) {
                requestUploadToken(footprint);
                return;
            }
            submitFootprint(footprint);
        } else {

            if (haveAttachs) {
                requestUploadToken(footprint);
                return;
            }
            submitFootprint(footprint);
        }

    }

    /**
     * Fetches a Qiniu upload token. On success the upload chain starts at index 0 with retry count
     * 0, and that still means a 5 s wait before the first upload. On failure the whole save stops:
     * a toast is shown and the uuid leaves the set.
     */
    private void requestUploadToken(final Footprint footprint) {
        ApiQiniuFootprintUpTokenRequest apiQiNiuTokenRequest = new ApiQiniuFootprintUpTokenRequest("api/qiniu/student_footprint_uptoken.json", new ResponseListener<ApiQiNiuTokenResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCacheResponse(ApiQiNiuTokenResponse response) {

            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResponse(ApiQiNiuTokenResponse response) {
                ApiQiNiuTokenResponse.QiNiuToken qinIuToken = response.getQiNiuToken();
                scheduleUploadRetry(footprint, qinIuToken, 0, 0);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
                if (uploadingUuids.contains(footprint.getUuid())) {
                    uploadingUuids.remove(footprint.getUuid());
                }

            }
        });
        // The token response is kept out of Volley's cache, so each save asks the server for a
        // fresh token.
        apiQiNiuTokenRequest.setShouldCache(false);
        VolleyUtil.addRequest(apiQiNiuTokenRequest, TAG);
    }

    /**
     * 定时重新尝试上传
     *
     * @param footprint
     * @param qinIuToken
     * @param number
     * @param retryCount
     */
    private void scheduleUploadRetry(final Footprint footprint, final ApiQiNiuTokenResponse.QiNiuToken qinIuToken, final int number, final int retryCount) {
        Logger.d("processData: footprint.getUuid(): " + footprint.getUuid() + ", number: " + number + ", retryCount: " + retryCount);
        // Accepts retry counts 0, 1 and 2. Each accepted call sleeps (retryCount + 1) * 5000 ms on
        // a new thread: 5 s for count 0, 10 s for 1 and 15 s for 2. One index can therefore wait
        // up to 30 s before it is abandoned. The count is per index; moving on to the next
        // attachment resets it to 0.
        if (retryCount < 3) { //只重试3次
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            //try sleep
                            try {
                                // An interrupt only cuts the wait short; the upload is still
                                // posted afterwards.
                                Thread.sleep((retryCount + 1) * 5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Posting back puts uploadAttachment, and the Toasts it may show, on
                            // the main looper.
                            postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadAttachment(footprint, qinIuToken, number, retryCount);
                                }
                            });
                        }
                    }
            ).start();
        } else {
            // Gives up on the whole footprint, not just the failing image. No submit follows, so
            // images already uploaded for earlier indexes are never written to the record.
            Logger.d("processData: retryCount >= 3");
            if (uploadingUuids.contains(footprint.getUuid())) {
                uploadingUuids.remove(footprint.getUuid());
            }
            Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 上传图片
     *
     * @param footprint
     * @param qinIuToken
     * @param number
     * @param retryCount
     */
    private void uploadAttachment(final Footprint footprint, final ApiQiNiuTokenResponse.QiNiuToken qinIuToken, final int number, final int retryCount) {
        // Precondition: attachments is non-empty and number is a valid index. Callers keep this by
        // entering the chain only for non-empty lists and by advancing only while number + 1 <
        // size. A null entry, or one without a local path, needs no upload, so the chain moves to
        // the next index or, at the last one, submits. Example with three attachments where index
        // 1 has no local path: 0 uploads, 1 is skipped after its 5 s wait, 2 uploads, then submit.
        if (footprint.getAttachments().get(number) == null || TextUtils.isEmpty(footprint.getAttachments().get(number).getLocalPath())) {
            if (number + 1 < footprint.getAttachments().size()) {
                scheduleUploadRetry(footprint, qinIuToken, number + 1, 0);
                return;
            }
            submitFootprint(footprint);
            return;
        }
        // The local path is stored as a URI string; Uri.parse(...).getPath() turns a file URI into
        // a plain file-system path.
        File pictureFile = new File(Uri.parse(footprint.getAttachments().get(number).getLocalPath()).getPath());
        // A missing file or a directory ends the whole save at once, with no retry, since waiting
        // would not make the file appear.
        if (!pictureFile.exists() || pictureFile.isDirectory()) {
            LogUtil.error(TAG, "!pictureFile.exists(): " + pictureFile.toString());
            Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
            if (uploadingUuids.contains(footprint.getUuid())) {
                uploadingUuids.remove(footprint.getUuid());
            }
            return;
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        // Custom variable sent to Qiniu with the upload, carrying the local file name.
        paramsMap.put("x:fname", pictureFile.getName());
        LogUtil.error(TAG, "paramsMap: " + paramsMap);

        UploadManager uploadManager = new UploadManager();

        // The object key is the token's prefix plus the local file name, so two images with the
        // same file name under one prefix get the same key.
        uploadManager.put(pictureFile.getPath(), qinIuToken.getKeyPrefix() + pictureFile.getName(),
                qinIuToken.getUpToken(), new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        LogUtil.error(TAG, "complete: key: " + key + ", info.isOK(): " + info.isOK() + ", info: "
                                + info + ", response: " + response);
                        // On success the Qiniu reply is read for mimeType, format, w, h and size.
                        // These, plus the key as save path, are copied into the attachment so that
                        // submitFootprint can send them.
                        if (info.isOK()) {
                            if (response == null) {
                                Logger.d("response == null");
                                scheduleUploadRetry(footprint, qinIuToken, number, 1 * 1000);
                                return;
                            }
                            ImageAttachment imageAttachment = footprint.getAttachments().get(number);
                            imageAttachment.setSavePath(key);
                            try {
                                imageAttachment.setMimeType(response.getString("mimeType"));
                                imageAttachment.setExtension(response.getString("format"));
                                imageAttachment.setWidth(response.getInt("w"));
                                imageAttachment.setHeight(response.getInt("h"));
                                imageAttachment.setSize(response.getInt("size"));
                                // orderNumber is the list index, counting skipped entries: with
                                // index 1 skipped, the two uploaded images get order numbers 0 and
                                // 2.
                                imageAttachment.setOrderNumber(number);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                scheduleUploadRetry(footprint, qinIuToken, number, 1 * 1000);
                                return;
                            }

                            // After a successful upload the next index starts with a fresh retry
                            // count of 0.
                            if (number + 1 < footprint.getAttachments().size()) {
                                scheduleUploadRetry(footprint, qinIuToken, number + 1, 0);
                                return;
                            }
                            submitFootprint(footprint);
                        } else {
                            // A failed upload retries the same index with the count raised by one.
                            // After the third failure, scheduleUploadRetry abandons the save.
                            scheduleUploadRetry(footprint, qinIuToken, number, retryCount + 1);
                        }
                    }
                }, new UploadOptions(paramsMap, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {

                    }
                }, null));
    }

    /**
     * 提交到服务器
     *
     * @param footprint
     */
    private void submitFootprint(final Footprint footprint) {
        // Builds the attachments payload as a JSON array string. It stays null when no attachment
        // gets serialized, and the request is then built with a null attachments argument.
        String attachments = null;
        if (footprint.getAttachments() != null && !footprint.getAttachments().isEmpty()) {
            List<ImageAttachment> list = footprint.getAttachments();
            // 构建成json格式字符串
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject;
            for (int i = 0; i < list.size(); i++) {
                ImageAttachment attachment = list.get(i);
                // Entries with an empty save path, such as ones never uploaded, are left out of
                // the payload. An entry whose JSON building throws is also skipped rather than
                // failing the submit.
                if (TextUtils.isEmpty(attachment.getSavePath()))
                    continue;
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("savepath", attachment.getSavePath());
                    jsonObject.put("mime_type", attachment.getMimeType());
                    jsonObject.put("extension", attachment.getExtension());
                    jsonObject.put("width", attachment.getWidth());
                    jsonObject.put("height", attachment.getHeight());
                    jsonObject.put("size", attachment.getSize());
                    jsonObject.put("order_num", attachment.getOrderNumber());
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                jsonArray.put(jsonObject);
            }
            if (jsonArray.length() > 0) {
                attachments = jsonArray.toString();
                // attachNum becomes the number of serialized entries. When none were serialized it
                // keeps the value the footprint already had, and that value later picks the
                // success toast.
                footprint.setAttachNum(jsonArray.length());
            }
        }
        // Same id rule as saveFootprint. id <= 0 creates a record, sending class, student and the
        // local uuid. Otherwise the update request sends the id and the ids to delete instead.
        if (footprint.getId() <= 0) {
            ApiStudentFootprintSaveRequest apiStudentFootprintSaveRequest = new ApiStudentFootprintSaveRequest(footprint.getClassId(), footprint.getTypeId(),
                    footprint.getStudentId(), footprint.getTitle(), footprint.getDetail(), footprint.getUuid(), footprint.getAttachNum(), attachments,
                    new ResponseListener<UsersCreateStudentFootprintResponse>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onCacheResponse(UsersCreateStudentFootprintResponse response) {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onResponse(UsersCreateStudentFootprintResponse response) {
                            // Only a response that carries a footprint is handled as success; for
                            // any other response this handler does nothing.
                            if (response != null && response.getFootprint() != null) {
                                //发成功了
                                Logger.d("onResponse: footprint.getAttachNum(): " + footprint.getAttachNum());
                                // The pictures message is shown when attachNum is above zero,
                                // otherwise the plain success message.
                                if (footprint.getAttachNum() > 0) {
                                    Toast.makeText(MyApplication.getInstance(), R.string.all_pic_upload, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MyApplication.getInstance(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                                }
                                if (uploadingUuids.contains(footprint.getUuid())) {
                                    uploadingUuids.remove(footprint.getUuid());
                                }
                                // The cached local copy with this uuid is dropped only after the
                                // server has accepted the record.
                                removeFootprintFromCache(footprint);
                                //服务器未返回uuid时使用本地的uuid
                                if (TextUtils.isEmpty(response.getFootprint().getUuid())) {
                                    // Keeps the posted footprint matchable to the local one by
                                    // uuid when the server returns none.
                                    response.getFootprint().setUuid(footprint.getUuid());
                                }
                                // Event code 1 marks a newly created footprint; the update path
                                // posts 2.
                                EventBus.getDefault().post(new GrowFileEvent(response.getFootprint(), 1));
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Uses the server's own error text when the error is a CustomError
                            // with a non-empty message; any other failure falls back to the
                            // generic network message.
                            String errMsg = null;
                            if (error instanceof CustomError) {
                                CustomError apiError = (CustomError) error;
                                if (apiError != null && apiError.getResponse() != null && apiError.getResponse().getError() != null &&
                                        !TextUtils.isEmpty(apiError.getResponse().getError().getError())) {
                                    errMsg = apiError.getResponse().getError().getError();
                                }
                            }
                            if (uploadingUuids.contains(footprint.getUuid())) {
                                uploadingUuids.remove(footprint.getUuid());
                            }
                            if (errMsg == null) {
                                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyApplication.getInstance(), errMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            // Queued without TAG, unlike the token request.
            apiStudentFootprintSaveRequest.setShouldCache(false);
            VolleyUtil.addRequest(apiStudentFootprintSaveRequest);
        } else {
            // Update path. It mirrors the create path, except that it sends the id and deleteIds,
            // does not fill in a missing uuid, and posts event code 2.
            ApiStudentFootprintRequest apiStudentFootprintRequest = new ApiStudentFootprintRequest(footprint.getId(), footprint.getTypeId(), footprint.getTitle(), footprint.getDetail(),
                    footprint.getDeleteIds(), footprint.getAttachNum(), attachments, new ResponseListener<UsersUpdateStudentFootprintResponse>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onCacheResponse(UsersUpdateStudentFootprintResponse response) {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onResponse(UsersUpdateStudentFootprintResponse response) {
                    if (response != null && response.getFootprint() != null) {
                        //发成功了
                        Logger.d("onResponse: footprint.getAttachNum(): " + footprint.getAttachNum());
                        if (footprint.getAttachNum() > 0) {
                            Toast.makeText(MyApplication.getInstance(), R.string.all_pic_upload, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyApplication.getInstance(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                        }
                        if (uploadingUuids.contains(footprint.getUuid())) {
                            uploadingUuids.remove(footprint.getUuid());
                        }
                        removeFootprintFromCache(footprint);
                        EventBus.getDefault().post(new GrowFileEvent(response.getFootprint(), 2));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    String errMsg = null;
                    if (error instanceof CustomError) {
                        CustomError apiError = (CustomError) error;
                        if (apiError != null && apiError.getResponse() != null && apiError.getResponse().getError() != null &&
                                !TextUtils.isEmpty(apiError.getResponse().getError().getError())) {
                            errMsg = apiError.getResponse().getError().getError();
                        }
                    }
                    if (uploadingUuids.contains(footprint.getUuid())) {
                        uploadingUuids.remove(footprint.getUuid());
                    }
                    if (errMsg == null) {
                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MyApplication.getInstance(), errMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            apiStudentFootprintRequest.setShouldCache(false);
            VolleyUtil.addRequest(apiStudentFootprintRequest);
        }

    }

    /**
     * 删除本地的档案数据,如果存在
     *
     * @param footprint
     */
    private void removeFootprintFromCache(Footprint footprint) {
        Logger.d("deleteFootprint() start footprint.getUuid(): " + footprint.getUuid());
        // The load, filter and save run under a lock on Footprint.class, so no other block
        // synchronized on that class can change the cached list between the load and the save.
        synchronized (Footprint.class) {
            // 缓存处理
            List<Footprint> cacheList = CacheUtil.loadList("student_footprint_" + Common.getInstance().getCurrentUserId(),
                    Footprint.class);
            // 如果缓存的数据为空
            if (cacheList == null || cacheList.isEmpty()) {
                // With no cached list, or an empty one, nothing is written back.
                Logger.d("deleteFootprint() end");
                return;
            }
            Logger.d("cacheList.size()" + cacheList.size());
            // The cache key is per current user. The loop runs backward so that removing index j
            // does not shift entries still to be checked. Every entry with a matching uuid is
            // removed, not just the first.
            for (int j = cacheList.size() - 1; j >= 0; j--) {
                Logger.d("cacheList.get(j).getUuid(): " + cacheList.get(j).getUuid());
                if (cacheList.get(j).getUuid().equals(footprint.getUuid())) {
                    cacheList.remove(j);
                }
            }
            Logger.d("cacheList.size()" + cacheList.size());
            // 更新缓存数据
            CacheUtil.saveList("student_footprint_" + Common.getInstance().getCurrentUserId(), cacheList);
        }
        Logger.d("deleteFootprint() end");
    }
}
