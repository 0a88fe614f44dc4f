/*
 * Lets a teacher review a recorded video, choose target classes, write an introduction and either
 * save the result as a draft or publish it. Drafts are kept as a JSON list in preferences under
 * "video_draft_" plus the user id, and each one is identified by its dateline. Publishing runs in
 * a fixed chain: publish() validates the form and stores the draft, the token listener receives a
 * Qiniu upload token, uploadVideo() sends the file and reports progress through uploadHandler, and
 * the upload callback builds attachJson before submitFlip() posts the form to the server. The
 * class list loads in the background and restores the saved selection into changedClasses and
 * classIds. These two fields, together with videoDraft and drafts, are read and replaced by most
 * of the methods.
 */
package net.pellato.android.duxue.module.mine.upgrabclass;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.TeachersShowMyDraftsActivity;
import com.renvenia.ui.activity.TeachersShowTeacherFlipsActivity;
import com.renvenia.util.PreferenceUtils;
import com.renvenia.widget.AppUpdateDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.asynchttp.FileTransferClient;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.request.ApiQiniuClassFlipUpTokenRequest;
import net.pellato.android.duxue.entity.request.ApiTeacherClassesRequest;
import net.pellato.android.duxue.entity.response.ApiQiNiuTokenResponse;
import net.pellato.android.duxue.entity.response.TeachersCreateClassFlipResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;
import net.pellato.android.duxue.module.classes.homework.ChooseClassesActivity;
import net.pellato.android.duxue.module.mine.upgrabclass.entity.RecordData;
import net.pellato.android.duxue.module.mine.upgrabclass.entity.VideoDraft;
import net.pellato.android.duxue.module.mine.upgrabclass.videorecorder.Util;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for publishing or saving one recorded video. It expects a VideoDraft in the "video_draft"
 * extra and may also receive a RecordData in "data" and a list index in "position".
 */
public class PublishVideo extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PublishVideo.class.getSimpleName();
    /**
     * Draft being edited. publish() and saveDraft() replace it with a new instance, and its
     * dateline is the key used to find its stored copy in drafts.
     */
    private VideoDraft videoDraft;
    /**
     * Every class of the teacher from the latest class response, passed whole to the class picker.
     */
    private ArrayList<TeachersShowTeacherClassesResponse.Clazz> allClasses;
    /**
     * Currently selected classes, which is the subset whose ids become classIds.
     */
    private ArrayList<TeachersShowTeacherClassesResponse.Clazz> changedClasses;
    private LinearLayout chooseClassLayout;
    private TextView chosenClassText;
    private EditText introduceEditText;
    private CheckBox shareCheckBox;
    private TextView publishButton;
    private ImageView backButton;
    private TextView addDraftButton;
    private String introduceText;
    /**
     * Set when the incoming draft already has details. A new recording instead gets cleanup, a
     * closed preview and navigation after saving or publishing.
     */
    private boolean isEditingDraft = false;
    /**
     * List from the last loadDrafts() call. saveDraft() uses it without reloading, so it must have
     * been loaded in initData().
     */
    private List<VideoDraft> drafts;
    /**
     * Comma-separated class ids, for example "3,7". An empty value makes publish() stop and ask
     * for a class.
     */
    private String classIds = "";
    /**
     * Attachment description built from the Qiniu upload response. submitFlip() sends it as a
     * one-element JSON array, so it must be set before that call.
     */
    private JSONObject attachJson;
    private ImageView coverImage;
    /**
     * Token from the latest successful token response, stamped with the local time at which it
     * arrived.
     */
    private ApiQiNiuTokenResponse.QiNiuToken qiNiuToken;
    private PendingIntent pendingIntent;
    JsonUtil<VideoDraft> draftJsonUtil = new JsonUtil<>();
    private NotificationManager notificationManager;
    /**
     * One notification id is shared by the progress handler and the upload callback, so a single
     * notification is updated and then cancelled.
     */
    private static final int NOTIFICATION_ID = 651465;
    /**
     * Kept so initData() can set the blurred cover as the window background.
     */
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        rootView = View.inflate(this, R.layout.activity_publish_video, null);
        setContentView(rootView);
        // Views are bound first because initData() writes into them.
        initViews();
        initData();
    }

    private void initViews() {
        coverImage = (ImageView) findViewById(R.id.iv_publish_capture);
        chooseClassLayout = (LinearLayout) findViewById(R.id.lv_chose_class);
        chooseClassLayout.setOnClickListener(this);
        chosenClassText = (TextView) findViewById(R.id.chosed_clazz);
        introduceEditText = (EditText) findViewById(R.id.video_introduce);
        publishButton = (TextView) findViewById(R.id.publish_video);
        publishButton.setOnClickListener(this);
        addDraftButton = (TextView) findViewById(R.id.add_draft);
        addDraftButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        shareCheckBox = (CheckBox) findViewById(R.id.isShareCheckBox);
    }

    private void initData() {
        allClasses = new ArrayList<>();
        changedClasses = new ArrayList<>();
        // Requests only the first page (page 0), with a page size of 15.
        loadTeacherClasses(0);
        // Fills the drafts field, which saveDraft() relies on later.
        loadDrafts();
        //get the recorded video draft
        videoDraft = (VideoDraft) getIntent().getSerializableExtra("video_draft");
        // ScriptIntrinsicBlur, used by blurBitmap(), needs API 17. On older devices, or if
        // decoding or blurring fails, the default background stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!TextUtils.isEmpty(videoDraft.getImagePath())) {
                try {
                    Bitmap bmp = BitmapFactory.decodeFile(videoDraft.getImagePath());
                    if (bmp != null) {
                        Bitmap drawBmp = blurBitmap(bmp);
                        if (drawBmp != null)
                            rootView.setBackground(new BitmapDrawable(getResources(), drawBmp));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The cover is decoded again, this time unblurred. Tapping it opens the player through
        // onClick().
        coverImage.setImageBitmap(BitmapFactory.decodeFile(videoDraft.getImagePath()));
        coverImage.setOnClickListener(this);
        Logger.d("mVideoDraft.getDetails() != null: " + (videoDraft.getDetails() != null), new Object[0]);
        //editing a recorded video draft or an uploading video draft
        if (videoDraft.getDetails() != null) {
            introduceEditText.setText(videoDraft.getDetails());
            // A draft that already has details is treated as an existing saved draft, not a fresh
            // recording.
            isEditingDraft = true;
        }
        // Restores the share choice stored in the draft.
        if (videoDraft.getIsShare()) {
            shareCheckBox.setChecked(true);
        } else {
            shareCheckBox.setChecked(false);
        }
        //originally, there is no current class for recorded video draft
        if (videoDraft.getCurrentClassName() == null || videoDraft.getCurrentId() == 0) {
            // Falls back to the app's current class when the draft has no class name or its id is
            // 0.
            videoDraft.setCurrentClassName(Common.getInstance().getCurrentClass().getClassName());
            videoDraft.setCurrentId(Common.getInstance().getCurrentClassId());
        }
        //originally, there is no classes for recorded video draft
        if (videoDraft.getClassname() == null || videoDraft.getClassids() == null) {
            // With no stored selection, only the current class is chosen, so classIds becomes a
            // single id such as "12".
            classIds = String.valueOf(Common.getInstance().getCurrentClassId());
            chosenClassText.setText(Common.getInstance().getCurrentClass().getClassName());
        } else {
            chosenClassText.setText(videoDraft.getClassname());
            // Reuses the stored ids. The class response listener later turns them back into Clazz
            // objects.
            classIds = videoDraft.getClassids();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_btn:
                confirmGiveUp();
                break;
            case R.id.add_draft:
                saveDraft();
                break;
            case R.id.publish_video:
                // The Wi-Fi warning appears only when Wi-Fi is off and the "nettype" preference is
                // true, which is its default when unset. On mobile data with the preference false,
                // publishing starts at once.
                boolean connected = BaseInfoUtil.isWifiConnected(this);
                boolean upload = PreferenceUtils.getBoolean(this, "nettype", true);
                if (!connected && upload) {
                    confirmWifiPublish();
                } else {
                    publish();
                }
                break;
            case R.id.iv_publish_capture:
                intent = new Intent(this, PlayVideoActivity.class);
                // The player receives both the video path and the cover image path.
                intent.putExtra("video_path", videoDraft.getVideoPath());
                intent.putExtra("image_path", videoDraft.getImagePath());
                startActivity(intent);
                break;
            case R.id.lv_chose_class:
                intent = new Intent(this, ChooseClassesActivity.class);
                // The picker gets all classes plus the current selection, and its result comes
                // back in onActivityResult().
                intent.putExtra("classes", allClasses);
                intent.putExtra("change_class", changedClasses);
                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_8);
                break;
        }
    }

    /**
     * 获取登录教师所有班级
     */
    private void loadTeacherClasses(int page) {
        ApiTeacherClassesRequest apiTeacherClassesRequest = new ApiTeacherClassesRequest(15, page, new TeachersShowTeacherClassesResponseListener());
        // Marks the class request as cacheable, while the upload token request in publish() is
        // not.
        apiTeacherClassesRequest.setShouldCache(true);
        VolleyUtil.addRequest(apiTeacherClassesRequest, TAG);
    }

    /**
     * Posts the flip form after the video upload. It sends is_share as "1" or "0", the
     * introduction, classIds, attach_json as a one-element array, and a random 32-character hex
     * unique_tag.
     */
    private void submitFlip() {
        File fileUrl = new File(videoDraft.getImagePath());
        JSONArray array = new JSONArray();
        array.put(attachJson);
        RequestParams params = new RequestParams();
        params.put("is_share", String.valueOf(shareCheckBox.isChecked() ? 1 : 0));
        params.put("detail", introduceEditText.getText().toString());
        params.put("classids", classIds);
        params.put("attach_json", array.toString());
        params.put("unique_tag", UUID.randomUUID().toString().replace("-", ""));
        // The cover image is attached as "pic" only if the file exists. A missing file sends the
        // form without it.
        if (fileUrl.exists()) {
            try {
                params.put("pic", fileUrl);
            } catch (FileNotFoundException e) {
                LogUtil.error(TAG, "uploadAttach: FileNotFoundException:", e);
            }
        }
        Logger.d(TAG + ":  " + params, new Object[0]);
        FileTransferClient.getClient().post(AppConfig.getInstance().getBaseUrl() + "api/flips/save.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LogUtil.error(TAG, "onSuccess: " + statusCode + ", response: " + response.toString());
                JsonUtil<TeachersCreateClassFlipResponse> util = new JsonUtil<TeachersCreateClassFlipResponse>();
                TeachersCreateClassFlipResponse teacherCreateClassFlip = util.parseObject(response.toString(), TeachersCreateClassFlipResponse.class.getName());
                // Success requires a parsed response that holds a class flip. Anything else shows
                // the failure toast and keeps the stored draft.
                if (teacherCreateClassFlip != null && teacherCreateClassFlip.getClassFlip() != null) {
                    Toast.makeText(MyApplication.getInstance(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                    // Storage is reloaded because publish() stored the draft under its new
                    // dateline. The matching entry is removed and the list is written back, and
                    // the break right after the removal keeps the for-each loop from continuing
                    // over a modified list.
                    drafts = loadDrafts();
                    for (VideoDraft draft : drafts) {
                        if (draft.getDateline() == videoDraft.getDateline()) {
                            drafts.remove(draft);
                            PreferencesUtil.putString("video_draft_" + Common.getInstance().getCurrentUserId(), draftJsonUtil.toJsonList(drafts));
                            break;
                        }
                    }
                    // Only a fresh recording deletes leftover record files, broadcasts the new
                    // flip on EventBus, closes the preview and opens the flips list. An edited
                    // draft just closes this screen.
                    if (!isEditingDraft) {
                        //Delete video files when finishing recording
                        cleanupRecordFiles();
                        EventBus.getDefault().post(teacherCreateClassFlip.getClassFlip());
                        finishPreview();
                        Intent intent = new Intent(PublishVideo.this, TeachersShowTeacherFlipsActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.submit_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtil.error(TAG, "onFailure: " + statusCode + ", response: " + responseString);
                Toast.makeText(MyApplication.getInstance(), R.string.user_message_update_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                LogUtil.error(TAG, "onFinish");
                ProgressDialog.getInstance().dismiss();
                publishButton.setClickable(true);
            }

            @Override
            public void onStart() {
                LogUtil.error(TAG, "onStart");
                // Shows the wait dialog when the HTTP request starts; publish() has already shown
                // it for the token step.
                ProgressDialog.getInstance().show(PublishVideo.this, R.string.wait_for_submit);
            }

            @Override
            public void onRetry(int retryNo) {
                LogUtil.error(TAG, "onRetry");
            }
        });
    }

    /**
     * Handles the upload token request. onCacheResponse goes to the empty onTokenEmpty, so only a
     * network response in onResponse can start the upload.
     */
    private class UsersGetFlipUploadTokenResponseListener implements ResponseListener<ApiQiNiuTokenResponse> {

        @Override
        public void onResponse(ApiQiNiuTokenResponse apiQiNiuTokenResponse) {
            onTokenLoaded(apiQiNiuTokenResponse);
        }

        @Override
        public void onCacheResponse(ApiQiNiuTokenResponse apiQiNiuTokenResponse) {
            onTokenEmpty(apiQiNiuTokenResponse);
        }

        @Override
        public void onStart() {
        }

        public void onTokenEmpty(ApiQiNiuTokenResponse response) {
        }

        public void onTokenLoaded(ApiQiNiuTokenResponse response) {
            // With a token, the upload starts at once. Without one, the dialog closes, a toast is
            // shown and the button becomes clickable again so the user can retry.
            if (response != null && response.getQiNiuToken() != null) {
                qiNiuToken = response.getQiNiuToken();
                qiNiuToken.setTimestamp(System.currentTimeMillis());
                uploadVideo();
            } else {
                ProgressDialog.getInstance().dismiss();
                GravityToast.show(MyApplication.getInstance(), R.string.get_video_fail, Toast.LENGTH_SHORT, Gravity.CENTER);
                publishButton.setClickable(true);
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (volleyError instanceof CustomError) {
                CustomError customError = (CustomError) volleyError;
                // A server-supplied error message takes precedence over a generic network error.
                // Either way the progress dialog is closed.
                if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    ProgressDialog.getInstance().dismiss();
                    publishButton.setClickable(true);
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            ProgressDialog.getInstance().dismiss();
            publishButton.setClickable(true);
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
        }
    }

    private void uploadVideo() {
        // The notifications use an empty intent, so tapping them opens nothing in particular.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        HashMap<String, String> map = new HashMap<>();
        // Sends the custom upload variable x:fname as a random 32-character hex name ending in
        // ".mp4".
        map.put("x:fname", UUID.randomUUID().toString().replace("-", "") + ".mp4");
        UploadManager uploadManager = new UploadManager();
        // Uploads the local video file to Qiniu, using the token's key prefix as the object key
        // and its upload token. Completion and progress are reported through the two handlers
        // below.
        uploadManager.put(videoDraft.getVideoPath(), qiNiuToken.getKeyPrefix(), qiNiuToken.getUpToken(),
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        Logger.d("info.isOK(): " + info.isOK(), new Object[0]);
                        // The server's stored-file details come from the upload response fields
                        // key, mimeType, format, w, h and size, plus the locally known video
                        // length. A missing field throws JSONException and takes the failure path.
                        if (info.isOK()) {
                            drafts = loadDrafts();
                            try {
                                attachJson = new JSONObject();
                                attachJson.put("savepath", response.getString("key"));
                                attachJson.put("mime_type", response.getString("mimeType"));
                                attachJson.put("extension", response.getString("format"));
                                attachJson.put("width", response.getString("w"));
                                attachJson.put("height", response.getString("h"));
                                attachJson.put("size", response.getString("size"));
                                attachJson.put("length", String.valueOf(videoDraft.getVideotime()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AppUpdateDialog.showNotification(PublishVideo.this, 100, getString(R.string.upload_failed_), NOTIFICATION_ID, pendingIntent, -1);
                                // On failure, each stored draft with the same dateline gets type
                                // 1, and the list is saved after each match.
                                for (VideoDraft draft : drafts) {
                                    if (draft.getDateline() == videoDraft.getDateline()) {
                                        draft.setType(1);
                                        PreferencesUtil.putString("video_draft_" + Common.getInstance().getCurrentUserId(), draftJsonUtil.toJsonList(drafts));
                                    }
                                }
                                ProgressDialog.getInstance().dismiss();
                                publishButton.setClickable(true);
                                return;
                            }
                            // The success notification is shown and cancelled at once, and the
                            // flip form is then submitted with the attachJson just built.
                            AppUpdateDialog.showNotification(PublishVideo.this, 100, getString(R.string.upload_success), NOTIFICATION_ID, pendingIntent);
                            notificationManager.cancel(NOTIFICATION_ID);
                            submitFlip();
                        } else {
                            // On a failed upload the drafts list is not reloaded; it is the one
                            // loaded in publish(), which already holds the current draft.
                            ProgressDialog.getInstance().dismiss();
                            publishButton.setClickable(true);
                            AppUpdateDialog.showNotification(PublishVideo.this, 100, getString(R.string.upload_failed_), NOTIFICATION_ID, pendingIntent, -1);
                            for (VideoDraft draft : drafts) {
                                if (draft.getDateline() == videoDraft.getDateline()) {
                                    draft.setType(1);
                                    PreferencesUtil.putString("video_draft_" + Common.getInstance().getCurrentUserId(), draftJsonUtil.toJsonList(drafts));
                                }
                            }
                        }
                    }
                }, new UploadOptions(map, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // Progress arrives as a fraction from 0 to 1 and is scaled to a whole percent, so
                // 0.456 becomes 45. It is sent through uploadHandler so the notification updates
                // happen on that handler's thread.
                Message progressMessage = uploadHandler.obtainMessage();
                progressMessage.what = 0;
                progressMessage.arg1 = (int) (100f * percent);
                progressMessage.sendToTarget();
            }
        }, null));

    }


    /**
     * The handler has no explicit looper, so it binds to the thread that creates this activity.
     * Message what 0 carries the upload percent in arg1.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int progress = msg.arg1;
                    AppUpdateDialog.showNotification(PublishVideo.this, progress, getString(R.string.uploading_video), NOTIFICATION_ID, pendingIntent);
                    // At 100 percent the notification switches to success, is cancelled, and the
                    // cover image Uri is posted on EventBus.
                    if (progress == 100) {
                        AppUpdateDialog.showNotification(PublishVideo.this, progress, getString(R.string.upload_success), NOTIFICATION_ID, pendingIntent);
                        notificationManager.cancel(NOTIFICATION_ID);
                        EventBus.getDefault().post(Uri.fromFile(new File(videoDraft.getImagePath())));
                    }
                    Logger.d("TAG: progress:" + progress, new Object[0]);
                    break;
            }
        }
    };

    /**
     * Asks before leaving. Only a message with what == 1 from the dialog closes the screen; any
     * other message keeps it open. Both the back arrow and the system back key come here.
     */
    private void confirmGiveUp() {
        Util.showDialog(this, getString(R.string.hint),
                getString(R.string.hint_give_up_to_issue), 2, new Handler() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        if (msg.what == 1) {
                            PublishVideo.this.finish();
                        }
                    }
                });
    }

    /**
     * Mobile-data warning. Publishing goes ahead only when the dialog sends what == 1.
     */
    private void confirmWifiPublish() {
        Util.showDialog(this, getString(R.string.hint),
                getString(R.string.not_wifi), 2, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            publish();
                        }
                    }
                });
    }

    /**
     * Removes the files of a fresh recording, using the paths in the "data" extra. Nothing happens
     * when the extra or its path list is null.
     */
    private void cleanupRecordFiles() {
        RecordData intentData = (RecordData) getIntent().getSerializableExtra("data");
        if (intentData != null && intentData.getDeletePaths() != null) {
            // delete recorded files, except the last one
            intentData.getDeletePaths().removeLast();
            // The remaining paths are copied into a new list before they are handed to the delete
            // helper.
            Util.deleteRecordFiles(this, new ArrayList(intentData.getDeletePaths()));
        }
    }

    private void publish() {
        // Checks run in order: class choice, then minimum length, then maximum length. Length
        // counts Java chars, so 4 characters are rejected and 5 through 140 are accepted.
        if (TextUtils.isEmpty(classIds)) {
            GravityToast.show(this, R.string.please_choose_class, Toast.LENGTH_SHORT, Gravity.CENTER);
            return;
        }
        /**
         * 视频内容最少5个字，最多140个字。
         */
        if (introduceEditText.getText().toString().length() < 5) {
            GravityToast.show(this, R.string.please_input_content_min_five, Toast.LENGTH_SHORT, Gravity.CENTER);
            return;
        }
        if (introduceEditText.getText().toString().length() > 140) {
            GravityToast.show(this, R.string.video_introduce_max, Toast.LENGTH_SHORT, Gravity.CENTER);
            return;
        }
        // Blocks double submits. Each failure path and the HTTP onFinish make the button clickable
        // again.
        publishButton.setClickable(false);
        // Storage is reloaded and the old copy with the same dateline is removed. The rebuilt
        // draft is then appended and saved before any upload, so it remains as a draft if
        // publishing fails.
        drafts = loadDrafts();
        for (VideoDraft recodedNewestDraft : drafts) {
            if (recodedNewestDraft.getDateline() == videoDraft.getDateline()) {
                drafts.remove(recodedNewestDraft);
                break;
            }
        }
        // The new draft takes the current time as its dateline. From here on, the upload callback
        // and submitFlip() find the stored copy by this new value.
        videoDraft = new VideoDraft(videoDraft.getVideotime(), introduceEditText.getText().toString(), classIds,
                videoDraft.getImagePath(), videoDraft.getVideoPath(), System.currentTimeMillis(),
                chosenClassText.getText().toString(), shareCheckBox.isChecked(), Common.getInstance().getCurrentClassId(),
                Common.getInstance().getCurrentClass().getClassName());
        drafts.add(videoDraft);
        PreferencesUtil.putString("video_draft_" + Common.getInstance().getCurrentUserId(), draftJsonUtil.toJsonList(drafts));
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
        // Asks for an "mp4" upload token without caching, and the token listener then drives the
        // upload.
        ApiQiniuClassFlipUpTokenRequest apiQiniuClassFlipUpTokenRequest = new ApiQiniuClassFlipUpTokenRequest("mp4", new UsersGetFlipUploadTokenResponseListener());
        apiQiniuClassFlipUpTokenRequest.setShouldCache(false);
        VolleyUtil.addRequest(apiQiniuClassFlipUpTokenRequest, TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. Only a non-empty list replaces the selection, so
        // cancelling or returning nothing keeps the previous choice.
        if (resultCode == RESULT_OK) {
            ArrayList<TeachersShowTeacherClassesResponse.Clazz> changeClass = (ArrayList<TeachersShowTeacherClassesResponse.Clazz>) data.getSerializableExtra("classes");
            if (changeClass != null && changeClass.size() > 0) {
                changedClasses.clear();
                changedClasses.addAll(changeClass);
                chosenClassText.setText(joinClassNames(changedClasses));
                updateClassIds();
            }
        }
    }

    /**
     * Rebuilds classIds from the selected classes' getId values. Ids 3 and 7 give "3,7", and an
     * empty selection gives "", which publish() rejects.
     */
    public void updateClassIds() {
        StringBuilder builder = new StringBuilder();
        for (TeachersShowTeacherClassesResponse.Clazz clazz : changedClasses) {
            builder.append(clazz.getId()).append(',');
        }
        if (builder.length() != 0) {
            // Drops the trailing comma left by the loop.
            builder.deleteCharAt(builder.length() - 1);
        }
        classIds = builder.toString();
    }

    public void saveDraft() {
        introduceText = introduceEditText.getText().toString();
        long dateline = videoDraft.getDateline();
        long timestamp = System.currentTimeMillis();
        // The rebuilt draft gets the current time as its dateline. The old dateline is kept in the
        // local variable to find the stored copy.
        videoDraft = new VideoDraft(videoDraft.getVideotime(), introduceText, classIds,
                videoDraft.getImagePath(), videoDraft.getVideoPath(), timestamp, chosenClassText.getText().toString(),
                shareCheckBox.isChecked(), Common.getInstance().getCurrentClassId(),Common.getInstance().getCurrentClass().getClassName());
        // The stored draft is found by its dateline (publish() may already have stored it); for an
        // edited draft the index in the "position" extra is used only if no stored draft matches.
        // The saved draft moves to the end of the list.
        int position = isEditingDraft ? getIntent().getIntExtra("position", -1) : -1;
        for (int i = 0; i < drafts.size(); i++) {
            if (drafts.get(i).getDateline() == dateline) {
                position = i;
                break;
            }
        }
        // A fresh recording deletes its leftover files, closes the preview, replaces any stored
        // copy, saves and opens the drafts list.
        if (!isEditingDraft) {
            //Delete video files when finishing recording
            cleanupRecordFiles();
            finishPreview();
            if (position >= 0) {
                drafts.remove(position);
            }
            drafts.add(videoDraft);
            PreferencesUtil.putString("video_draft_" + Common.getInstance().getCurrentUserId(), draftJsonUtil.toJsonList(drafts));
            Intent intent = new Intent(this, TeachersShowMyDraftsActivity.class);
            startActivity(intent);
        } else {
            // An edited draft replaces the entry at position, is saved, and reports RESULT_OK to
            // the caller.
            drafts.remove(position);
            drafts.add(videoDraft);
            LogUtil.debug("json", drafts.toString());
            PreferencesUtil.putString("video_draft_" + Common.getInstance().getCurrentUserId(), draftJsonUtil.toJsonList(drafts));
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Parses the stored JSON list for the current user and also assigns it to the drafts field.
     * When nothing is stored, an empty list is returned and assigned.
     */
    public List<VideoDraft> loadDrafts() {
        String draftsJson = PreferencesUtil.getString("video_draft_" + Common.getInstance().getCurrentUserId());
        if (draftsJson != null) {
            drafts = draftJsonUtil.parseList(draftsJson, VideoDraft.class.getName());
            return drafts;
        } else
            return drafts = new ArrayList<>();
    }

    /**
     * 获取登录教师所有班级
     */
    private class TeachersShowTeacherClassesResponseListener implements ResponseListener<TeachersShowTeacherClassesResponse> {

        @Override
        public void onResponse(TeachersShowTeacherClassesResponse response) {
            onClassesLoaded(response);
        }

        @Override
        public void onCacheResponse(TeachersShowTeacherClassesResponse response) {
            onClassesEmpty(response);
        }

        @Override
        public void onStart() {
            LogUtil.error(TAG, "onStart");
        }

        /**
         * Left empty, so cached class responses never change the selection.
         */
        public void onClassesEmpty(TeachersShowTeacherClassesResponse response) {
        }

        public void onClassesLoaded(TeachersShowTeacherClassesResponse response) {
            LogUtil.error(TAG, "onResponse");
            // A null or empty class list shows a toast and leaves allClasses and the selection as
            // they were.
            if (response == null || response.getClasses() == null || response.getClasses().size() == 0) {
                Toast.makeText(MyApplication.getInstance(), R.string.no_class_group, Toast.LENGTH_SHORT).show();
                return;
            }

            allClasses.clear();
            for (int i = 0; i < response.getClasses().size(); i++) {
                TeachersShowTeacherClassesResponse.Clazz clazz = response.getClasses().get(i);
                allClasses.add(clazz);
                Logger.d("TAG:allClazzList:" + i + "clazz" + clazz.getId() + "myId" + Common.getInstance().getCurrentClassId(), new Object[0]);
            }

            changedClasses.clear();
            // With no class ids in the draft, every class whose getClassId equals the current
            // class id is selected. Otherwise the selection is rebuilt from classIds.
            if (videoDraft == null || TextUtils.isEmpty(videoDraft.getClassids())) {
                for (int i = 0; i < response.getClasses().size(); i++) {
                    TeachersShowTeacherClassesResponse.Clazz clazz = response.getClasses().get(i);
                    if (clazz.getClassId() == Common.getInstance().getCurrentClassId()) {
                        changedClasses.add(clazz);
                    }
                }

            } else {
                // restore selected classes by id
                String ids[] = classIds.split(",");
                if (ids.length > 0) {
                    for (String id : ids) {
                        for (TeachersShowTeacherClassesResponse.Clazz clazz : allClasses) {
                            if (id.equals(String.valueOf(clazz.getId()))) {
                                changedClasses.add(clazz);
                                break;
                            }
                        }
                    }
                }

            }
            // The label and classIds are rebuilt from the restored selection, so any ids that were
            // dropped disappear from classIds as well.
            chosenClassText.setText(joinClassNames(changedClasses));
            updateClassIds();
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (volleyError instanceof CustomError) {
                CustomError customError = (CustomError) volleyError;
                if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Takes a duration in milliseconds. The context is used only for the localized minute and
     * second words.
     */
    public static String formatDuration(Context context, long cur) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String[] dura = format.format(new Date(cur)).split(":");
        // Minutes and seconds are formatted in UTC, and whole hours are added to the minutes.
        // 125000 ms gives "02:05", i.e. 2 minutes 5 seconds, and Integer.valueOf drops the leading
        // zeros. 3725000 ms gives 62 minutes 5 seconds.
        return (cur / 3600000 * 60 + Integer.valueOf(dura[0])) + context.getString(R.string.minute) + Integer.valueOf(dura[1]) + context.getString(R.string.second);
    }

    /**
     * Joins the selected class names with commas, for example "A,B". An empty list gives "".
     */
    public String joinClassNames(List<TeachersShowTeacherClassesResponse.Clazz> changedClasses) {
        String classname = "";
        int i;
        for (i = 0; i < changedClasses.size(); i++) {
            classname += changedClasses.get(i).getClassName();
            if (i != changedClasses.size() - 1) {
                classname += ",";
            }
        }
        return classname;
    }

    /**
     * Returns a copy of the cover blurred with radius 10 and cropped, or null if any step throws.
     * The caller then keeps the default background.
     */
    Bitmap blurBitmap(Bitmap bitmap) {
        try {
            //Let's create an empty bitmap with the same size of the bitmap we want to blur
            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

            //Instantiate a new Renderscript
            RenderScript rs = RenderScript.create(this);

            //Create an Intrinsic Blur Script using the Renderscript
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
            Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
            Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

            //Set the radius of the blur
            blurScript.setRadius(10.f);

            //Perform the Renderscript
            blurScript.setInput(allIn);
            blurScript.forEach(allOut);

            //Copy the final bitmap created by the out Allocation to the outBitmap
            allOut.copyTo(outBitmap);

            //After finishing everything, we destroy the Renderscript.
            rs.destroy();
            // crop the centre to the screen's aspect ratio within a 480-pixel-high frame
            int draw_h = Common.getInstance().getScreenHeight() * 480 / Common.getInstance().getScreenWidth();
            // With a 1920-wide, 1080-high screen, draw_h is 1080*480/1920 = 270, so the crop
            // starts at x = (480-270)/2 = 105 and is 270 wide and 480 high. If the blurred bitmap
            // is too small for the crop, createBitmap throws and null is returned.
            return Bitmap.createBitmap(outBitmap, (480 - draw_h) / 2, 0, draw_h, 480);
        } catch (Exception e) {
            return null;
        }
    }

    private void finishPreview() {
        // Closes the preview screen through its static instance, unless it is missing or already
        // finishing.
        if (PreviewActivity.instance != null && !PreviewActivity.instance.isFinishing()) {
            PreviewActivity.instance.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the same confirmation as the back arrow.
        confirmGiveUp();
    }
}
