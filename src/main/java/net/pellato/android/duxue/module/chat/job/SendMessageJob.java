/*
 * Sends one outgoing chat message as a queued background job, uploading a local image or voice
 * file first when the message carries one. Construction copies the message's fields and reserves a
 * send slot; onAdded reports the message with status 0; onRun rebuilds the message if needed and
 * either sends it straight away or stops the job queue while a token fetch and file upload run
 * asynchronously. Every upload path ends by restarting the queue, and onCancel restarts it too.
 * Status changes go through updateStatus, which posts an event and writes the row, using 1 for
 * success and 3 for any failure.
 */
package net.pellato.android.duxue.module.chat.job;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Patterns;

import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.renvenia.application.MyApplication;
import com.renvenia.util.NotificationUtil;
import com.orhanobut.logger.Logger;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.request.ApiQiNiuRoomChatUpTokenRequest;
import net.pellato.android.duxue.entity.response.ApiQiNiuTokenResponse;
import net.pellato.android.duxue.module.chat.event.ChatMessageEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageJob extends Job {
    private static final String TAG = SendMessageJob.class.getSimpleName();

    /**
     * Message being sent; it is replaced in place when it has to be rebuilt, and its body is
     * rewritten after an upload.
     */
    private ChatMessage mChatMessage;

    /**
     * String copies of the message fields, kept so onRun can rebuild the message through
     * createChatMessage when mChatMessage is null.
     */
    private String mChatType;
    private String mReceiverId;

    private String mPacketId;
    private String mBody;

    /**
     * Target id, passed to createChatMessage as the easemobId; when empty, the rebuilt message is
     * addressed to mReceiverId instead.
     */
    private String mTo;

    public SendMessageJob(ChatMessage chatMessage) {
        // Priority 100, in the "send_message" group so these jobs are queued together, tagged with
        // the current user id and the message id, and delayed by calcDelayMs so successive jobs
        // start about a second apart.
        super(new Params(100)
                .groupBy("send_message")
                .addTags(String.valueOf(Common.getInstance().getCurrentUserId()), chatMessage.getId())
                .setDelayMs(calcDelayMs()));

        mChatMessage = chatMessage;

        mChatType = chatMessage.getType();
        mReceiverId = chatMessage.getUniqueId();

        mPacketId = chatMessage.getId();
        mBody = chatMessage.getBody();

        mTo = chatMessage.getTo();
    }

    @Override
    public void onAdded() {
        LogUtil.error(TAG, "onAdded: " + getTags());

        // A non-zero status, such as 3 left by a failed earlier attempt, means the message is
        // already known, so it is posted as UPDATE; a fresh message is posted as ADD. Both cases
        // reset the status to 0.
        if (mChatMessage.getDeliveryStatus() != 0) {
            updateStatus(ChatMessageEvent.TYPE.UPDATE, 0);
        } else {
            updateStatus(ChatMessageEvent.TYPE.ADD, 0);
        }
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.error(TAG, "onRun: " + getTags());

        // If any copied field is empty, onRun returns without sending and without changing the
        // status.
        if (!TextUtils.isEmpty(mReceiverId) &&
                !TextUtils.isEmpty(mChatType) &&
                !TextUtils.isEmpty(mPacketId) &&
                !TextUtils.isEmpty(mBody)) {
            if (mChatMessage == null) {
                LogUtil.error(TAG, "mChatMessage == null");

                // A malformed body or a database error ends the run quietly; updateStatus then has
                // no message to mark, so no failure status is posted.
                try {
                    mChatMessage = createChatMessage(mChatType, mReceiverId, mPacketId, mBody, mTo);
                } catch (JSONException e) {
                    LogUtil.error(TAG, "onRun(): ", e);
                    return;
                } catch (SQLException e) {
                    LogUtil.error(TAG, "onRun(): ", e);
                    return;
                }
            }

            // Type 0 is plain text and is sent at once. Types 1 and 2 are sent at once only when
            // their content is already a web URL; otherwise the file is uploaded first. Any other
            // type is neither sent nor marked.
            switch (mChatMessage.getBodyType()) {
                case 0:
                    sendMessage();
                    break;
                case 1:
                    if (Patterns.WEB_URL.matcher(mChatMessage.getBodyContent()).matches()) {
                        sendMessage();
                    } else {
                        // The queue is stopped because the upload finishes in callbacks after
                        // onRun returns. Every completion or error path of getPictureUploadConfig
                        // and uploadPictureFile calls start() again.
                        MyApplication.getInstance().getJobManager().stop();
                        getPictureUploadConfig(false);
                    }
                    break;
                case 2:
                    if (Patterns.WEB_URL.matcher(mChatMessage.getBodyContent()).matches()) {
                        sendMessage();
                    } else {
                        MyApplication.getInstance().getJobManager().stop();
                        getPictureUploadConfig(false);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCancel() {
        LogUtil.error(TAG, "onCancel: " + getTags());
        // Reached when shouldReRunOnThrowable cancels after any throwable from onRun; the message
        // is marked failed and the queue is restarted in case an upload had stopped it.
        updateStatus(ChatMessageEvent.TYPE.UPDATE, 3);
        MyApplication.getInstance().getJobManager().start();
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // No retries: one throwable cancels the job, and onCancel marks the message failed.
        return RetryConstraint.CANCEL;
    }

    /**
     * Sends asynchronously, so this returns before delivery; the final status, 1 or 3, is set from
     * the SDK callback. A synchronous exception is caught and marked 3.
     */
    private void sendMessage() {
        LogUtil.error(TAG, "sendMessage: " + getTags() + ", id: " + mChatMessage.getId() + ", body: " + mChatMessage.getBody() +
                ", mChatMessage.getTo(): " + mChatMessage.getTo());

        try {
            EMConversation conversation = EMChatManager.getInstance().getConversation(mChatMessage.getTo());

            // Always a text message: the readable text comes from NotificationUtil, and the full
            // JSON body, with any uploaded URL in content, travels in the "body" attribute.
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            // Only the type "groupchat" switches to group chat; any other type keeps the SDK's
            // default chat type.
            if (mChatMessage.getType().equals("groupchat")) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            }
            message.addBody(new TextMessageBody(NotificationUtil.getMessageBodyText(mChatMessage)));
            message.setReceipt(mChatMessage.getTo());
            message.setAttribute("body", mChatMessage.getBody());

            // The message is added to the local conversation before sending, so it appears there
            // even if sending then fails.
            conversation.addMessage(message);

            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
                @Override
                public void onSuccess() {
                    Logger.d("onSuccess", new Object[0]);

                    updateStatus(ChatMessageEvent.TYPE.UPDATE, 1);
                }

                @Override
                public void onError(int code, String message) {
                    Logger.d("onError: code: " + code + ", message: " + message, new Object[0]);

                    updateStatus(ChatMessageEvent.TYPE.UPDATE, 3);
                }

                @Override
                public void onProgress(int progress, String status) {
                    Logger.d("onProgress: progress: " + progress + ", status: " + status, new Object[0]);
                }
            });
        } catch (Exception e) {
            LogUtil.error(TAG, "sendMessage(): ", e);
            updateStatus(ChatMessageEvent.TYPE.UPDATE, 3);
        }
    }

    /**
     * Builds an outgoing message from its raw fields, parses the JSON body into the typed body
     * fields, and stores it. The keys app_id, class_id, nickname, profile, content and type must
     * be present, and a missing one throws JSONException; uuid and room_uuid are optional.
     */
    public static ChatMessage createChatMessage(String chatType, String receiverId, String packetId, String body,
                                  String easemobId)
            throws
            JSONException, SQLException {
        LogUtil.error(TAG, "createChatMessage: type: " + chatType + ", receiverId: " + receiverId +
                ", packetId: " + packetId + ", easemobId: " + easemobId +  ", body: " + body);

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setId(packetId);
        chatMessage.setUniqueId(receiverId);
        chatMessage.setCurrentUserId(Common.getInstance().getCurrentUserId());
        chatMessage.setType(chatType);
        Logger.d("easemobId: " + easemobId + ", receiverId: " + receiverId, new Object[0]);
        // The recipient is easemobId when given, else receiverId. For example, ("u7", "") gives to
        // = "u7".
        if (!TextUtils.isEmpty(easemobId)) {
            chatMessage.setTo(easemobId);
        } else {
            chatMessage.setTo(receiverId);
        }
        Logger.d("chatMessage.getTo(): " + chatMessage.getTo(), new Object[0]);
        chatMessage.setFrom(String.valueOf(Common.getInstance().getCurrentUserId()));
        chatMessage.setBody(body);
        chatMessage.setRealTime(new Date());
        chatMessage.setFromMe(true);
        chatMessage.setDeliveryStatus(0);

        JSONObject messageJSONObject = new JSONObject(body);
        chatMessage.setBodyAppId(messageJSONObject.getInt("app_id"));
        chatMessage.setBodyClassId(messageJSONObject.getInt("class_id"));
        chatMessage.setBodyNickName(messageJSONObject.getString("nickname"));
        chatMessage.setBodyProfile(messageJSONObject.getString("profile"));
        chatMessage.setBodyContent(messageJSONObject.getString("content"));
        chatMessage.setBodyType(messageJSONObject.getInt("type"));
        if (messageJSONObject.has("uuid")) {
            chatMessage.setBodyUuid(messageJSONObject.getString("uuid"));
        }
        if (messageJSONObject.has("room_uuid")) {
            chatMessage.setBodyRoomUuid(messageJSONObject.getString("room_uuid"));
        }
        switch (chatMessage.getBodyType()) {
            case 1:
                // A content value starting with "file" is a local file reference and is also kept
                // as the local path; type 1 requires image_width and image_height, and type 2
                // requires voice_length.
                if (messageJSONObject.getString("content").startsWith("file")) {
                    LogUtil.error(TAG, "chatMessage.setLocalPath(): " + messageJSONObject.getString(
                            "content"));
                    chatMessage.setLocalPath(messageJSONObject.getString("content"));
                }
                chatMessage.setBodyImageWidth(messageJSONObject.getInt("image_width"));
                chatMessage.setBodyImageHeight(messageJSONObject.getInt("image_height"));
                break;
            case 2:
                if (messageJSONObject.getString("content").startsWith("file")) {
                    LogUtil.error(TAG, "chatMessage.setLocalPath(): " + messageJSONObject.getString("content"));
                    chatMessage.setLocalPath(messageJSONObject.getString("content"));
                }
                chatMessage.setBodyVoiceLength(messageJSONObject.getInt("voice_length"));
                break;
        }

        // Inserts only if no row with this id exists, so rebuilding an already stored message
        // leaves the stored row unchanged.
        DatabaseHelper.getInstance().getDao(ChatMessage.class).createIfNotExists(chatMessage);

        return chatMessage;
    }

    /**
     * Gets a usable upload token, from the per-user cache or the server, then calls
     * uploadPictureFile. isRetry skips the cache, forcing a fresh token after a failed upload.
     */
    private void getPictureUploadConfig(final boolean isRetry) {
        LogUtil.error(TAG, "getPictureUploadConfig: isRetry: " + isRetry);

        ApiQiNiuTokenResponse.QiNiuToken qiNiuToken = null;
        if (!isRetry) {
            qiNiuToken = CacheUtil.loadObject("upload_config_" + mChatMessage.getCurrentUserId(),
                    ApiQiNiuTokenResponse.QiNiuToken.class);
        }
        // The token is treated as expired when timestamp + expires * 1000 is at or before now. For
        // example, a timestamp of 1,000,000 ms with expires 3600 s is valid until 4,600,000 ms.
        if (qiNiuToken == null || TextUtils.isEmpty(qiNiuToken.getUpToken()) ||
                qiNiuToken.getTimestamp() + qiNiuToken.getExpires() * 1000L <=
                        System.currentTimeMillis()) {
            ApiQiNiuRoomChatUpTokenRequest apiRoomChatUpTokenRequest =
                    new ApiQiNiuRoomChatUpTokenRequest(new ResponseListener<ApiQiNiuTokenResponse>() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onCacheResponse(ApiQiNiuTokenResponse fromCache) {
                        }

                        @Override
                        public void onResponse(ApiQiNiuTokenResponse response) {
                            ApiQiNiuTokenResponse.QiNiuToken qiNiuToken = response.getQiNiuToken();
                            // The timestamp is the local receive time, which the expiry check
                            // above relies on.
                            qiNiuToken.setTimestamp(System.currentTimeMillis());

                            uploadPictureFile(qiNiuToken, isRetry);
                            // The cache is written after the upload starts; the upload itself does
                            // not depend on this write.
                            CacheUtil.saveObject("upload_config_" + mChatMessage.getCurrentUserId(),
                                    qiNiuToken);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed token request marks the message failed and restarts the
                            // queue stopped in onRun.
                            updateStatus(ChatMessageEvent.TYPE.UPDATE, 3);
                            MyApplication.getInstance().getJobManager().start();
                        }

                        @Override
                        public void onStart() {
                        }
                    });
            // Caching is off so each request reaches the server for a new token.
            apiRoomChatUpTokenRequest.setShouldCache(false);
            VolleyUtil.addRequest(apiRoomChatUpTokenRequest, TAG);
        } else {
            uploadPictureFile(qiNiuToken, isRetry);
        }
    }

    private void uploadPictureFile(
            final ApiQiNiuTokenResponse.QiNiuToken qiNiuToken,
            final boolean isRetry) {
        LogUtil.error(TAG, "uploadPictureFile: " + Uri.parse(
                mChatMessage.getBodyContent()).getPath());
        final File pictureFile = new File(Uri.parse(mChatMessage.getBodyContent()).getPath());
        if (pictureFile.exists() && !pictureFile.isDirectory()) {
            Logger.d("qiNiuToken.getAttachDomain(): " + qiNiuToken.getAttachDomain() +
                    ", qiNiuToken.getKeyPrefix(): " + qiNiuToken.getKeyPrefix() +
                    ", pictureFile.getName(): " + pictureFile.getName(), new Object[0]);
            UploadManager uploadManager = new UploadManager();
            // The upload key is keyPrefix plus the file name, and the passed isRetry decides
            // whether a failure gets one more attempt.
            uploadManager.put(pictureFile.getPath(), qiNiuToken.getKeyPrefix() + pictureFile.getName(),
                    qiNiuToken.getUpToken(), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            LogUtil.error(TAG, "complete: key: " + key + ", info: " + info +
                                    ", response: " + response);

                            try {
                                // On success the body's content is replaced with a URL built as
                                // attachDomain plus the file name, without the key prefix. For
                                // example, a domain D and the file "a.jpg" give D + "a.jpg". The
                                // message is then sent.
                                if (info.isOK()) {
                                    switch (mChatMessage.getBodyType()) {
                                        case 1:
                                        case 2:
                                            try {
                                                JSONObject messageJSONObject =
                                                        new JSONObject(mChatMessage.getBody());
                                                String url = qiNiuToken.getAttachDomain() + pictureFile.getName();
                                                messageJSONObject.remove("content");
                                                messageJSONObject.put("content", url);

                                                mChatMessage.setBody(messageJSONObject.toString());
                                                mChatMessage.setBodyContent(url);

                                                LogUtil.error(TAG, "mMessage.setBody: " + messageJSONObject.toString());

                                                sendMessage();
                                            } catch (JSONException e) {
                                                updateStatus(ChatMessageEvent.TYPE.UPDATE, 3);
                                            }
                                            break;
                                        default:
                                            updateStatus(ChatMessageEvent.TYPE.UPDATE, 3);
                                            break;
                                    }
                                    // The queue is restarted after any successful upload, whether
                                    // or not the body could be rewritten.
                                    MyApplication.getInstance().getJobManager().start();
                                } else if (!isRetry) {
                                    getPictureUploadConfig(true);
                                } else {
                                    LogUtil.error(TAG, "uploadPictureFile: !info.isOK() && isRetry");

                                    updateStatus(ChatMessageEvent.TYPE.UPDATE, 3);
                                    MyApplication.getInstance().getJobManager().start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                updateStatus(ChatMessageEvent.TYPE.UPDATE,
                                        3);
                                MyApplication.getInstance().getJobManager().start();
                            }
                        }
                    }, null);
        } else {
            LogUtil.error(TAG, "!pictureFile.exists(): " + mChatMessage.getBodyContent());

            // A missing file, or a path that is a directory, cannot be uploaded, so the message
            // fails at once.
            updateStatus(ChatMessageEvent.TYPE.UPDATE, 3);
            MyApplication.getInstance().getJobManager().start();
        }
    }

    private void updateStatus(ChatMessageEvent.TYPE type, int status) {
        LogUtil.error(TAG, "updateStatus: " + getTags() + ", status: " + status);

        // Does nothing when the message is null, for example after createChatMessage has failed in
        // onRun.
        if (mChatMessage != null) {
            mChatMessage.setDeliveryStatus(status);

            // The event is posted before the database write, so listeners see the new status even
            // if the write fails and is only printed.
            EventBus.getDefault().post(new ChatMessageEvent(type, mChatMessage));
            try {
                DatabaseHelper.getInstance().getDao(ChatMessage.class).update(mChatMessage);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Spaces job start times at least 1000 ms apart using a slot time shared through Common. With
     * a last slot at 4700 and now 5000, the delay is 700 and the next slot is 5700. With a last
     * slot at 5500 and now 5000, the delay is 1500 and the next slot is 6500. A gap over 1000 ms,
     * or no slot yet, gives 0.
     */
    private static long calcDelayMs() {
        long delayMs = 0;
        long lastSyncTime = Common.getInstance().getLastSyncTime();
        long currentTime = SystemClock.elapsedRealtime();
        if (lastSyncTime > 0 && currentTime - lastSyncTime <= 1000) {
            if (lastSyncTime > currentTime) {
                delayMs = lastSyncTime - currentTime + 1000;
            } else {
                delayMs = 1000 - (currentTime - lastSyncTime);
            }
        }

        // The time stored is this job's slot, not the time of the call, so later jobs queue behind
        // it.
        Common.getInstance().setLastSyncTime(currentTime + delayMs);

        Logger.d("delayMs: " + delayMs, new Object[0]);

        return delayMs;
    }

}
