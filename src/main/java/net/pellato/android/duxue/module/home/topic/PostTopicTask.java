/*
 * Publishes a topic: any local images are uploaded to Qiniu one at a time with a delay and
 * retries, and then the topic and its attachment metadata are saved through the topic API. submit
 * stores the topic that every later step reads, marks it as uploading, and either requests an
 * upload token or saves at once. requestUploadToken, processData and uploadAttachment form a chain
 * over the attachment indices, and that chain ends in saveTopic or onUploadFailed. At each status
 * change, cacheTopic writes the topic into a per-user cached list and posts it on EventBus.
 */
package net.pellato.android.duxue.module.home.topic;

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
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.bean.AppTopic;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.request.ApiQiniuUpTokenRequest;
import net.pellato.android.duxue.entity.request.ApiTopicSaveRequest;
import net.pellato.android.duxue.entity.response.ApiQiniuUpTokenResponse;
import net.pellato.android.duxue.entity.response.ApiTopicSaveResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布话题
 */

public class PostTopicTask {

    private static final String TAG = PostTopicTask.class.getSimpleName();

    private AppTopic topic;


    /**
     * Shared by all tasks; it brings the work back to the main thread after the retry delay has
     * slept on a worker thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the uuid of each topic from submit until its success or failure, across all instances;
     * getUploadingUuids hands out this same set, not a copy.
     */
    private static HashSet<String> uploadingUuids;

    static {
        uploadingUuids = new HashSet<>();
    }

    private static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static HashSet<String> getUploadingUuids() {
        return uploadingUuids;
    }

    public PostTopicTask() {

    }

    /**
     * Must be called first, since every other method reads the topic field that is set here.
     */
    public void submit(AppTopic topic) {
        this.topic = topic;

        uploadingUuids.add(this.topic.getUuid());

        // 1: uploading
        this.topic.setStatus(1);
        this.topic.setCurrentProgress(0);
        // Caching before any network work posts the topic as uploading with progress 0 right away.
        cacheTopic(this.topic);

        boolean needUpload = false;

        // An upload is needed as soon as one attachment has no save path; attachments that already
        // have one count as uploaded and are skipped later as well.
        if (topic.getLocalAttachments() != null && !topic.getLocalAttachments().isEmpty()) {
            for (ImageAttachment attachment : this.topic.getLocalAttachments()) {
                if (TextUtils.isEmpty(attachment.getSavePath())) {
                    needUpload = true;
                    break;
                }
            }
        }

        if (needUpload) {
            requestUploadToken();
        } else {
            saveTopic();
        }
    }

    private void requestUploadToken() {
        ApiQiniuUpTokenRequest request = new ApiQiniuUpTokenRequest("api/qiniu/topic_uptoken.json",
                new ResponseAdapter<ApiQiniuUpTokenResponse>() {
                    @Override
                    public void onResponse(ApiQiniuUpTokenResponse response) {
                        ApiQiniuUpTokenResponse.QiNiuToken qiNiuToken = response.getToken();
                        // The chain always starts at index 0 with attempt 0, so even the first
                        // upload waits 5 s.
                        processData(qiNiuToken, 0, 0);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed token request fails the whole topic with no retry.
                        onUploadFailed();
                    }
                });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * attemptCount is the number of attempts so far for this index. The delay is (count + 1) ×
     * 5000 ms: 5, 10 and 15 s for counts 0 to 2. A count of 3 or more fails the whole topic, so
     * passing 1000 fails it at once.
     */
    private void processData(final ApiQiniuUpTokenResponse.QiNiuToken qiNiuToken,
                             final int index, final int attemptCount) {

        final int retryCount = attemptCount + 1;

        if (attemptCount < 3) {
            // waits longer before each further attempt
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only this new thread sleeps. The upload is then started on the main
                        // thread with the same attempt count, and uploadAttachment raises that
                        // count if the upload fails.
                        Thread.sleep(retryCount * 5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadAttachment(qiNiuToken, index, attemptCount);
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
     * 上传话题附件
     *
     * @param index      上传第几个附件
     */
    private void uploadAttachment(final ApiQiniuUpTokenResponse.QiNiuToken qiNiuToken,
                                  final int index, int attemptCount) {

        final int retryCount = attemptCount + 1;

        // Uploads only when the slot holds an attachment that has a local path and no save path;
        // any other entry is skipped, and the chain moves to the next index with a fresh attempt
        // count.
        if (topic.getLocalAttachments().get(index) != null && !TextUtils.isEmpty(topic.getLocalAttachments().get(index).getLocalPath())
                && TextUtils.isEmpty(topic.getLocalAttachments().get(index).getSavePath())) {
            // The local path is a URI string, so its path part names the file; a missing file or a
            // directory fails the whole topic at once.
            File file = new File(Uri.parse(topic.getLocalAttachments().get(index).getLocalPath()).getPath());
            if (file.exists() && !file.isDirectory()) {
                HashMap<String, String> params = new HashMap();
                params.put("x:fname", file.getName());

                UploadManager uploadManager = new UploadManager();
                // The storage key is the token's key prefix followed by the file name, and the
                // x:fname parameter carries the same name.
                String key = qiNiuToken.getKeyPrefix() + file.getName();
                uploadManager.put(file.getPath(), key, qiNiuToken.getUpToken(), new UpCompletionHandler() {
                    @Override
                    public void complete(String uploadedKey, ResponseInfo responseInfo, JSONObject jsonObject) {
                        if (responseInfo.isOK()) {
                            if (jsonObject == null) {
                                Logger.d("response == null");
                                // A successful upload that returns no JSON body is not retried.
                                processData(qiNiuToken, index, 1000);
                                return;
                            }

                            ImageAttachment imageAttachment = topic.getLocalAttachments().get(index);

                            // The key reported back becomes the save path, which marks this
                            // attachment as uploaded for submit, uploadAttachment and saveTopic.
                            imageAttachment.setSavePath(uploadedKey);
                            try {
                                imageAttachment.setMimeType(jsonObject.getString("mimeType"));
                                imageAttachment.setExtension(jsonObject.getString("format"));
                                imageAttachment.setWidth(jsonObject.getInt("w"));
                                imageAttachment.setHeight(jsonObject.getInt("h"));
                                imageAttachment.setSize(jsonObject.getInt("size"));
                                imageAttachment.setOrderNumber(index);
                            } catch (JSONException e) {
                                e.printStackTrace();

                                // Clearing the save path after a parse error keeps saveTopic from
                                // sending this half-filled attachment.
                                imageAttachment.setSavePath(null);
                                processData(qiNiuToken, index, 1000);
                                return;
                            }

                            topic.setStatus(1);
                            // Progress stores the zero-based index just uploaded: with three
                            // images it is 0 after the first and 2 after the last, and the
                            // finished state later sets it to 3.
                            topic.setCurrentProgress(index);
                            cacheTopic(topic);

                            // With three attachments, success at index 0 moves on to index 1 with
                            // attempt 0, and success at index 2 ends the chain in saveTopic.
                            if (index + 1 < topic.getLocalAttachments().size()) {
                                processData(qiNiuToken, index + 1, 0);
                            } else { // 所有附件上传完毕
                                saveTopic();
                            }

                        } else {
                            // A non-OK upload retries the same index with the next attempt count:
                            // attempt 0 fails into 1, then 2, then 3, and 3 fails the topic.
                            processData(qiNiuToken, index, retryCount);
                        }

                    }
                }, new UploadOptions(params, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                    }
                }, null));
            } else {

                onUploadFailed();
            }
        } else {
            if (index + 1 < topic.getLocalAttachments().size()) {
                processData(qiNiuToken, index + 1, 0);
            } else { // 所有附件上传完毕
                saveTopic();
            }
        }
    }

    /**
     * 发布话题
     */
    private void saveTopic() {
        // Stays null when no attachment has a save path, and the request then carries no
        // attachment JSON.
        String attachmentString = null;

        if (topic.getLocalAttachments() != null && !topic.getLocalAttachments().isEmpty()) {
            List<ImageAttachment> imageAttachments = topic.getLocalAttachments();

            JSONArray attachments = new JSONArray();

            for (int i = 0; i < imageAttachments.size(); i++) {
                ImageAttachment imageAttachment = imageAttachments.get(i);

                // Attachments that were never uploaded are left out: with three local images, one
                // of them without a save path, the array holds two entries and attachNum becomes
                // 2.
                if (TextUtils.isEmpty(imageAttachment.getSavePath())) {
                    continue;
                }

                JSONObject attach;
                try {
                    attach = new JSONObject();
                    attach.put("savepath", imageAttachment.getSavePath());
                    attach.put("mime_type", imageAttachment.getMimeType());
                    attach.put("extension", imageAttachment.getExtension());
                    attach.put("width", imageAttachment.getWidth());
                    attach.put("height", imageAttachment.getHeight());
                    attach.put("size", imageAttachment.getSize());
                    attach.put("order_num", imageAttachment.getOrderNumber());

                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                attachments.put(attach);
            }

            if (attachments.length() > 0) {
                attachmentString = attachments.toString();

                // attachNum is overwritten only when at least one entry was built; otherwise the
                // topic keeps the value it already had, which also decides the toast below.
                topic.setAttachNum(attachments.length());
            }
        }

        ApiTopicSaveRequest request = new ApiTopicSaveRequest(Common.getInstance().getCurrentClass().getAppId(), 0,
                topic.getTitle(), topic.getDetail(), topic.getAttachNum(), attachmentString, topic.getUuid(),
                new ResponseAdapter<ApiTopicSaveResponse>() {

                    @Override
                    public void onResponse(ApiTopicSaveResponse response) {
                        // A response without a topic fails the topic.
                        if (response != null && response.getAppTopic() != null) {
                            if (topic.getAttachNum() > 0) {
                                Toast.makeText(MyApplication.getInstance(), R.string.all_pic_upload, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyApplication.getInstance(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                            }
                            if (uploadingUuids.contains(topic.getUuid())) {
                                uploadingUuids.remove(topic.getUuid());
                            }
                            // 3: finished
                            topic.setStatus(3);
                            // The finished state records the full attachment count as progress, or
                            // 0 when there is no attachment list.
                            topic.setCurrentProgress(topic.getLocalAttachments() != null ? topic.getLocalAttachments().size() : 0);
                            cacheTopic(topic);
                        } else {
                            onUploadFailed();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        onUploadFailed();
                        // The topic is marked as failed before the base adapter's own error
                        // handling runs.
                        super.onErrorResponse(error);
                    }
                }

        );
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    private void cacheTopic(AppTopic currentAppTopic) {
        // Locking on the AppTopic class makes the load, change and save of the cached list run one
        // at a time for all task instances in this process.
        synchronized (AppTopic.class) {
            String key = "app_topic_" + Common.getInstance().getCurrentUserId();

            List<AppTopic> appTopics = CacheUtil.loadList(key, AppTopic.class);

            if (appTopics == null) {
                appTopics = new ArrayList<>();
            }

            boolean exist = false;

            if (!appTopics.isEmpty()) {
                // The search runs from the end and stops at the first uuid match, so at most one
                // entry is replaced or removed.
                for (int i = appTopics.size() - 1; i >= 0; i--) {
                    AppTopic appTopic = appTopics.get(i);

                    if (appTopic.getUuid().equals(currentAppTopic.getUuid())) {
                        exist = true;
                        switch (currentAppTopic.getStatus()) {
                            case 1: // uploading
                            case 2: // failed
                                appTopics.set(i, currentAppTopic);
                                break;
                            case 3: // finished
                                appTopics.remove(i);
                                break;
                        }
                        break;
                    }
                }

                // A topic that is not yet cached goes to the front unless it is already finished;
                // a finished topic that was never cached is not stored.
                if (!exist && currentAppTopic.getStatus() != 3) {
                    appTopics.add(0, currentAppTopic);
                }
            } else {
                // On an empty list the new topic is appended, which puts it at the front anyway;
                // status 3 adds nothing.
                switch (currentAppTopic.getStatus()) {
                    case 1:
                    case 2:
                        appTopics.add(currentAppTopic);
                        break;
                }
            }

            CacheUtil.saveList(key, appTopics);

            // Posts the task's own topic field, which is also the argument every caller in this
            // class passes.
            EventBus.getDefault().post(topic);
        }
    }

    private void onUploadFailed() {
        // Every failure path ends here: the uuid leaves the uploading set, the status becomes 2
        // and progress is reset to 0 before the cache is updated.
        Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
        if (uploadingUuids.contains(topic.getUuid())) {
            uploadingUuids.remove(topic.getUuid());
        }
        // 2: failed
        topic.setStatus(2);
        topic.setCurrentProgress(0);
        cacheTopic(topic);
    }
}
