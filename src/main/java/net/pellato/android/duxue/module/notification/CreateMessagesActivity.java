/*
 * Lets a teacher write a class notification or a class activity, and either create it or edit an
 * existing one. A positive "message_id" extra switches to edit mode. The "is_activity" extra picks
 * between two layouts: the activity layout has a title, start, end and expiry times, and a
 * location; the notification layout has a title, a send type and attachments. In edit mode the
 * stored message is fetched and copied into the fields. In new mode a per-user draft is restored,
 * and it can be saved again on exit. Submitting with attachments first fetches an upload token,
 * uploads the files one after another into attachJson, then sends the create or update request.
 */
package net.pellato.android.duxue.module.notification;

import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.activity.XiangCeActivity;
import com.renvenia.ui.view.date.DatePicker;
import com.renvenia.ui.view.date.TimePicker;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TimeUtil;
import com.orhanobut.logger.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PictureUtils;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.common.widget.filepicker.FilePickerActivity;
import net.pellato.android.duxue.entity.bean.PictureInfo;
import net.pellato.android.duxue.entity.request.ApiCreateClassMessageOrActivityRequest;
import net.pellato.android.duxue.entity.request.ApiMessageDetailRequest;
import net.pellato.android.duxue.entity.request.ApiMessagesClassMessageOrActivityUpdateRequest;
import net.pellato.android.duxue.entity.request.ApiQiniuFootprintUpTokenRequest;
import net.pellato.android.duxue.entity.request.ApiTeacherClassesRequest;
import net.pellato.android.duxue.entity.response.ApiQiNiuTokenResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.TeachersCreateClassMessageResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse;
import net.pellato.android.duxue.module.classes.homework.ChooseClassesActivity;
import net.pellato.android.duxue.module.classes.homework.adapter.LocalAttachListAdapter;
import net.pellato.android.duxue.module.classes.homework.entity.LocalAttach;
import net.pellato.android.duxue.module.main.RefreshHomeCondition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for every tappable view and as the delete callback of the
 * attachment grid adapter, so all user actions enter through onClick and onDeleteAttach.
 */
public class CreateMessagesActivity extends BaseActivity implements View.OnClickListener,
        LocalAttachListAdapter.OnDeleteAttachListener {
    /**
     * Serves as the log tag and as the Volley tag for the create, class-list and token requests;
     * the detail and update requests are queued without it.
     */
    private static final String TAG = CreateMessagesActivity.class.getSimpleName();

    /**
     * Cache subdirectory that holds the temporary capture file and the pictures produced by
     * PictureUtils.processPictureFile before upload.
     */
    private static final String MESSAGE_DIR = "create_message";
    /**
     * A draft key is one of these prefixes plus the current user id, so each user has one key for
     * notification drafts and one for activity drafts; user 42, for example, gets
     * "CREATE_MESSAGE_42".
     */
    private static final String CACHE_KEY_MESSAGE_PREFIX = "CREATE_MESSAGE_";
    private static final String CACHE_KEY_ACTIVITY_PREFIX = "CREATE_ACTIVITY_";

    private TextView classesText;  //显示选中班级的TEXT
    private EditText titleEdit;
    private EditText contentEdit;
    private GridView picturesGrid;
    private EditText activityTitleEdit;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView expiresTimeText;
    private EditText locationEdit;
    private TextView sendTypeText;

    /**
     * Chosen activity times. Null means not chosen yet: validateActivity refuses to submit while
     * any of them is null, and confirmExit treats all three being null as part of an untouched
     * activity form.
     */
    private Date startTime;
    private Date endTime;
    private Date expiresTime;

    /**
     * Descriptors of files uploaded in the current submit, one JSON object per file; create and
     * update requests send its string form and its length. The submit button replaces it with an
     * empty array before each upload round.
     */
    private JSONArray attachJson = new JSONArray();

    /**
     * allClasses is the full list from the server and is handed to the class chooser;
     * selectedClasses is what gets submitted, saved in drafts and shown in classesText.
     */
    private ArrayList<TeachersShowTeacherClassesResponse.Clazz> allClasses;
    private ArrayList<TeachersShowTeacherClassesResponse.Clazz> selectedClasses; // 选择的班级

    private int nextOrderNum = 0;

    /**
     * Either 1 or 2, set by showSendTypeDialog as the tapped row index plus one, and sent only
     * with the notification create request. It starts at 1, which matches the first row.
     */
    private int sendType = 1;

    // 拍照得到的照片存储的临时路径与Uri。
    private File mTempCaptureFile;
    private Uri mTempCaptureUri;

    /**
     * Holds two kinds of entries. Files picked on the device have a file set; attachments loaded
     * from the server in edit mode have an id and a uri but no file. The grid adapter shows this
     * list directly, so each change is followed by notifyDataSetChanged.
     */
    private ArrayList<LocalAttach> attachList;   // 图片存储路径列表
    private LocalAttachListAdapter attachAdapter;

    private boolean submitting;
    /**
     * Set by buildClassIds when a class id equals NormalUtil.getCurrentClassId(). Nothing here
     * resets it, so it stays true for the rest of the screen's life. onCreateSuccess returns the
     * new message to the caller only when it is true.
     */
    private boolean includesOwnClass = false;
    /**
     * Stays true unless loadDraft restores classes. While it is true, the class list response
     * replaces the selection with the current class alone.
     */
    private boolean useDefaultClass = true;

    /**
     * Becomes EDIT when the intent carries a positive "message_id". The mode decides which request
     * is sent, whether the class and send-type rows are shown, and whether leaving the screen
     * offers to save a draft.
     */
    private Mode mode = Mode.NEW;   // 发送消息的模式
    private int messageId;
    /**
     * Filled from the detail response in edit mode; updateNotification compares its attachments
     * with attachList to find which server attachments were removed.
     */
    private ClassesShowClassMessageDetailResponse.MessageDetail messageDetail; // 编辑通知

    /**
     * Kept in lowercase because getFileExtension lowercases the extension before isImageFile
     * compares it against this list.
     */
    private final String[] imageExtensions = new String[]{"jpg", "jpeg", "png", "gif", "bmp"};

    private enum Mode {
        NEW,
        EDIT;
    }

    /**
     * The mode is read from the intent before any view is built, because initViews picks titles
     * and visible rows by mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_create_messages);
        Intent intent = getIntent();
        if (intent != null) {
            // Only a positive id turns on edit mode; a missing extra or a 0 keeps NEW, since
            // getIntExtra falls back to 0.
            if (intent.hasExtra("message_id") && intent.getIntExtra("message_id", 0) > 0) {
                messageId = intent.getIntExtra("message_id", 0);
                mode = Mode.EDIT;
            }
        } else {
            finish();
            return;
        }
        // initViews must run first, because initData, loadDraft and the network callbacks all
        // write into the views it looks up.
        initViews();
        initData();
    }

    /**
     * Looks up every view, then sets visibility, hints, titles and listeners for the four
     * combinations of layout and mode. The time rows and the send-type row get click listeners
     * only in the layout that shows them.
     */
    private void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_top_bar_title);
        ImageView back = (ImageView) findViewById(R.id.iv_top_bar_back);
        back.setOnClickListener(this);

        TextView right = (TextView) findViewById(R.id.tv_top_bar_right);
        right.setOnClickListener(this);
        findViewById(R.id.ll_classes).setOnClickListener(this);   // 班级选择
        findViewById(R.id.add_pic).setOnClickListener(this);  // 添加图片

        classesText = (TextView) findViewById(R.id.tv_classes);
        titleEdit = (EditText) findViewById(R.id.et_title);
        contentEdit = (EditText) findViewById(R.id.et_content);
        picturesGrid = (GridView) findViewById(R.id.gv_pictures);
        activityTitleEdit = (EditText) findViewById(R.id.et_activity_title);
        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        expiresTimeText = (TextView) findViewById(R.id.tv_expires_time);
        locationEdit = (EditText) findViewById(R.id.et_activity_location);
        sendTypeText = (TextView) findViewById(R.id.tv_send_type);

        // The layout is chosen only by the "is_activity" extra: 1 means activity and any other
        // value means notification. The same check is repeated wherever the two kinds behave
        // differently.
        if (getIntent().getIntExtra("is_activity", 0) == 1) {
            activityTitleEdit.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_activity_details).setVisibility(View.VISIBLE);

            // Activities carry no attachments, so attachList stays empty in this layout. The
            // chooser opens only from add_pic, which is hidden here, and neither the activity
            // draft nor the activity detail path adds attachments.
            findViewById(R.id.rl_add_pic).setVisibility(View.GONE);
            picturesGrid.setVisibility(View.GONE);
            titleEdit.setVisibility(View.GONE);

            findViewById(R.id.rl_start_time).setOnClickListener(this);
            findViewById(R.id.rl_end_time).setOnClickListener(this);
            findViewById(R.id.rl_expires_time).setOnClickListener(this);

            contentEdit.setHint(R.string.please_input_activity_content);
            findViewById(R.id.ll_send_type).setVisibility(View.GONE);

            // Edit mode hides the class row, so the classes of an existing message cannot be
            // changed from this screen.
            if (mode == Mode.EDIT) {
                title.setText(R.string.edit_activity);
                right.setText(R.string.save);
                findViewById(R.id.ll_classes).setVisibility(View.GONE);
            } else {
                title.setText(R.string.create_activity);
                right.setText(R.string.create_interaction);
            }
        } else {
            activityTitleEdit.setVisibility(View.GONE);
            findViewById(R.id.ll_activity_details).setVisibility(View.GONE);

            findViewById(R.id.rl_add_pic).setVisibility(View.VISIBLE);
            picturesGrid.setVisibility(View.VISIBLE);
            titleEdit.setVisibility(View.VISIBLE);

            findViewById(R.id.ll_check_send_type).setOnClickListener(this);

            if (mode == Mode.EDIT) {
                title.setText(R.string.edit_notification);
                right.setText(R.string.save);
                findViewById(R.id.ll_classes).setVisibility(View.GONE);
                // The send type is hidden when editing, and updateNotification does not send it.
                findViewById(R.id.ll_send_type).setVisibility(View.GONE);
            } else {
                title.setText(R.string.create_notification);
                right.setText(R.string.create_interaction);
                findViewById(R.id.ll_send_type).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Creates the lists before anything can add to them, since the detail response, loadDraft and
     * the class response all write into attachList or selectedClasses.
     */
    private void initData() {
        allClasses = new ArrayList<>();
        attachList = new ArrayList<>();
        selectedClasses = new ArrayList<>();

        mTempCaptureFile = FileUtils.getCacheFileInDir(MESSAGE_DIR, "tempCapture.jpg");
        mTempCaptureUri = Uri.fromFile(mTempCaptureFile);

        // In edit mode the stored message is fetched with caching turned off, and the fields are
        // filled only when the network response arrives.
        if (Mode.EDIT == mode) {
            //获取详情
            ApiMessageDetailRequest messageDetailRequest = new ApiMessageDetailRequest(messageId, new ResponseListener() {
                @Override
                public void onResponse(Object o) {
                    onMessageDetailSuccess((ClassesShowClassMessageDetailResponse) o);
                }

                @Override
                public void onCacheResponse(Object o) {
                    onMessageDetailResult((ClassesShowClassMessageDetailResponse) o);
                }

                @Override
                public void onStart() {
                }

                public void onMessageDetailResult(ClassesShowClassMessageDetailResponse response) {

                }

                // Copies the server message into the form. Activity times arrive in seconds and
                // are multiplied by 1000L; the long literal keeps the product from overflowing
                // int. For example, 2,000,000,000 seconds times 1000 is far beyond the int range.
                public void onMessageDetailSuccess(ClassesShowClassMessageDetailResponse response) {
                    if (response != null && response.getMessage() != null) {
                        messageDetail = response.getMessage();
                        contentEdit.setText(messageDetail.getDetail());
                        if (getIntent().getIntExtra("is_activity", 0) == 1) {
                            activityTitleEdit.setText(messageDetail.getTitle());
                            startTimeText.setText(TimeUtil.formatDateTimeMinutes(messageDetail.getStartTime() * 1000L));
                            endTimeText.setText(TimeUtil.formatDateTimeMinutes(messageDetail.getEndTime() * 1000L));
                            expiresTimeText.setText(TimeUtil.formatDateTimeMinutes(messageDetail.getExpiresTime() * 1000L));
                            locationEdit.setText(messageDetail.getLocation());

                            startTime = new Date(messageDetail.getStartTime() * 1000L);
                            endTime = new Date(messageDetail.getEndTime() * 1000L);
                            expiresTime = new Date(messageDetail.getExpiresTime() * 1000L);
                        } else {
                            int max = response.getMessage().getMaxOrderNum();
                            nextOrderNum = max > 0 ? max + 1 : 0;
                            titleEdit.setText(messageDetail.getTitle());
                            // Server attachments become entries with an id and a uri but no file.
                            // The upload start search in onClick passes over them, and
                            // updateNotification matches them by id.
                            if (messageDetail.getAttachs() != null && messageDetail.getAttachs().size() > 0) {
                                for (TeachersShowTeacherHomeworkResponse.Homework.Attach attach : messageDetail.getAttachs()) {
                                    LogUtil.error(TAG, "attach.getSavePath(): " + attach.getSavePath());
                                    addAttachFromServer(attach);
                                }
                            }
                        }
                    }
                }

                // Shows the server's own error text when the CustomError carries a non-empty one,
                // and a generic network error otherwise; the form is left as it is.
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof CustomError) {
                        CustomError customError = (CustomError) error;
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
            });
            messageDetailRequest.setShouldCache(false);
            VolleyUtil.addRequest(messageDetailRequest);
        }
        // The adapter gets this activity as its delete listener, so removing a tile calls
        // onDeleteAttach with that tile's index.
        attachAdapter = new LocalAttachListAdapter(this, attachList, LocalAttachListAdapter.Mode.EDIT, this);
        picturesGrid.setAdapter(attachAdapter);

        // In NEW mode the draft is read before the classes request is queued. That way
        // useDefaultClass is already decided when the class list comes back.
        if (mode == Mode.NEW) {
            loadDraft();
        }

        // Classes are requested in both modes. Edit mode reads no draft, so the default-class step
        // is what fills selectedClasses there; validateContent still requires a selection, even
        // though the class row is hidden.
        loadTeacherClasses(0);
    }

    /**
     * 发布活动
     */
    private void submitActivity() {
        // validateActivity returns true on failure, so the request is built only when it returns
        // false, and by then all three times are non-null. Times go out as whole seconds in
        // strings: 90,500 ms becomes "90". Each create request also carries a fresh random UUID
        // with its dashes removed.
        if (!validateActivity()) {
            String attachJsonString = attachJson.toString();
            String mRandom = UUID.randomUUID().toString().replace("-", "");
            ApiCreateClassMessageOrActivityRequest createMessageRequest = new ApiCreateClassMessageOrActivityRequest(buildClassIds().toString(),
                    activityTitleEdit.getText().toString(), contentEdit.getText().toString(), "" + startTime.getTime() / 1000,
                    "" + endTime.getTime() / 1000, "" + expiresTime.getTime() / 1000, locationEdit.getText().toString(), attachJson.length(), attachJsonString,
                    mRandom, new TeachersCreateClassMessageResponseListener());
            createMessageRequest.setShouldCache(false);
            VolleyUtil.addRequest(createMessageRequest, TAG);
        }
    }

    /**
     * Returns true when a check fails, after showing that check's toast, and stops at the first
     * failure. The checks run in this order: title, the three times, expiry not after start, end
     * at least one second after start, location, then the shared class and content checks.
     */
    private boolean validateActivity() {
        if (activityTitleEdit.getText().toString().equals("")) {
            showToastResource(R.string.please_input_notification_title);
            return true;
        }
        if (startTime == null) {
            showToastResource(R.string.please_choose_start_time);
            return true;
        }
        if (endTime == null) {
            showToastResource(R.string.please_choose_end_time);
            return true;
        }
        if (expiresTime == null) {
            showToastResource(R.string.please_choose_expires_time);
            return true;
        }
        // The expiry must be at or before the start: a start of 10:00 with an expiry of 10:00
        // passes, while an expiry of 10:10 fails.
        if (expiresTime.getTime() > startTime.getTime()) {
            showToastResource(R.string.expires_time_not_later_start_time);
            return true;
        }
        // The end must be at least 1000 ms after the start. With start 10:00 and end 10:00, the
        // end minus one second is before the start, so it fails; an end of 10:10 passes.
        if (endTime.getTime() - 1000L < startTime.getTime()) {
            showToastResource(R.string.start_time_not_later_end_time);
            return true;
        }
        if (locationEdit.getText().toString().equals("")) {
            showToastResource(R.string.input_activity_location);
            return true;
        }
        if (validateContent()) {
            return true;
        }

        return false;
    }

    /**
     * Sends sendType, the comma-joined class ids, the title, the content and any upload
     * descriptors. It is reached straight from the submit button when there are no attachments, or
     * from uploadFile after the last upload finishes.
     */
    private void submitNotification() {
        if (!validateNotification()) {
            StringBuilder classIds = buildClassIds();

            String attachJsonString = attachJson.toString();
            String mRandom = UUID.randomUUID().toString().replace("-", "");


            ApiCreateClassMessageOrActivityRequest createMessageRequest = new ApiCreateClassMessageOrActivityRequest(sendType, classIds.toString(),
                    titleEdit.getText().toString(), contentEdit.getText().toString(), attachJson.length(), attachJsonString,
                    mRandom, new TeachersCreateClassMessageResponseListener());
            createMessageRequest.setShouldCache(false);
            VolleyUtil.addRequest(createMessageRequest, TAG);

        }
    }

    /**
     * Uses the same convention as validateActivity, where true means stop. A notification needs a
     * title, then the shared class and content checks.
     */
    private boolean validateNotification() {
        if (titleEdit.getText().toString().equals("")) {
            GravityToast.show(this, R.string.please_input_notification_title, Toast.LENGTH_SHORT, Gravity.CENTER);
            return true;
        }
        if (validateContent()) {
            return true;
        }

        return false;
    }

    /**
     * Shared tail of both validations: at least one class must be selected and the content must
     * not be empty, with a toast worded for the current layout. Content made only of spaces
     * passes, because the check compares against the empty string.
     */
    private boolean validateContent() {
        if (selectedClasses == null || selectedClasses.size() == 0) {
            GravityToast.show(this, R.string.please_choose_class, Toast.LENGTH_SHORT, Gravity.CENTER);
            return true;
        }
        if (contentEdit.getText().toString().equals("")) {
            if (getIntent().getIntExtra("is_activity", 0) == 1) {
                GravityToast.show(this, R.string.please_input_activity_content, Toast.LENGTH_SHORT, Gravity.CENTER);
            } else {
                GravityToast.show(this, R.string.please_input_notification_content, Toast.LENGTH_SHORT, Gravity.CENTER);
            }
            return true;
        }
        return false;
    }

    /**
     * Joins the selected class ids with commas, so ids 12 and 15 give "12,15". The trailing comma
     * is removed with deleteCharAt, which needs at least one class, so callers run validateContent
     * first. The loop also sets includesOwnClass as it goes.
     */
    @NonNull
    private StringBuilder buildClassIds() {
        StringBuilder classIds = new StringBuilder();
        for (TeachersShowTeacherClassesResponse.Clazz clazz : selectedClasses) {
            String id = String.valueOf(clazz.getId());
            if (NormalUtil.getCurrentClassId().equals(id)) {
                includesOwnClass = true;
            }
            classIds.append(id).append(',');
        }
        classIds.deleteCharAt(classIds.length() - 1);
        return classIds;
    }

    /**
     * Called by the adapter with the tapped tile's index. Removing a server attachment here is
     * what lets updateNotification report its id as deleted.
     */
    @Override
    public void onDeleteAttach(int position) {
        if (attachList != null && attachList.size() > 0) {
            attachList.remove(position);
            attachAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A new form may hold unsaved input, so leaving asks what to do with the draft. An
            // edit closes at once and saves nothing.
            case R.id.iv_top_bar_back:
                // 返回
                if (mode == Mode.NEW) {
                    confirmExit();
                } else {
                    finish();
                }
                break;
            // When attachments exist, the uploads must finish before the create or update request,
            // because that request carries the uploaded files' descriptors.
            case R.id.tv_top_bar_right:
                // Attachments can only exist in the notification layout. This branch validates as
                // a notification before any upload starts, so a form missing its title, class or
                // content uploads nothing.
                if (!attachList.isEmpty()) {
                    if (validateNotification()) {
                        return;
                    }
                    // Emptying attachJson keeps descriptors from an earlier upload round out of
                    // this submit.
                    try {
                        attachJson = new JSONArray("[]");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // start becomes the index of the first entry that has a local file whose file
                    // URI does not begin with "http"; server entries have no file and are passed
                    // over. Uploading begins there, and uploadFile continues with each later
                    // index.
                    int start = -1;
                    for (int i = 0; i < attachList.size(); i++) {
                        if ((attachList.get(i).getFile() != null)) {
                            Uri uri = Uri.fromFile(attachList.get(i).getFile());
                            LogUtil.error(TAG, "uri.toString(): " + uri.toString());
                            if (!uri.toString().startsWith("http")) {
                                start = i;
                                break;
                            }
                        }
                    }
                    Logger.d("start: %s, mAttachList.size(): %s", start, attachList.size());

                    if (start >= 0) {
                        uploadAttachment(start);
                    } else {
                        updateNotification();
                    }
                } else {
                    // Without attachments the request is sent at once; which request depends on
                    // the layout and the mode.
                    if (getIntent().getIntExtra("is_activity", 0) == 1) {
                        if (mode == Mode.EDIT) {
                            updateActivity();
                        } else {
                            submitActivity();
                        }

                    } else {
                        if (mode == Mode.EDIT) {
                            updateNotification();
                        } else {
                            submitNotification();
                        }
                    }
                }
                break;
            // The chooser receives the full class list, the current selection, and
            // "can_not_cancel" set to true.
            case R.id.ll_classes:
                //班级选择
                final Intent intent = new Intent(this, ChooseClassesActivity.class);
                intent.putExtra("classes", allClasses);
                intent.putExtra("can_not_cancel", true);
                intent.putExtra("change_class", selectedClasses);
                // The request code REQUEST_CODE_8 is matched in onActivityResult to read back the
                // chosen classes.
                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_8);
                break;
            // Once there are five entries the chooser does not open; openGallery also limits the
            // gallery to the room that is left.
            case R.id.add_pic:
                //添加图片
                if (attachList.size() >= 5) {
                    Toast.makeText(MyApplication.getInstance(), R.string.max_five_attchs, Toast.LENGTH_SHORT).show();
                } else {
                    showAttachChooser();
                }
                break;
            // Picker type 0 sets the start, 1 the end and 2 the expiry. These rows get their
            // listener only in the activity layout.
            case R.id.rl_start_time:
                showDateTimePicker(0);
                break;
            case R.id.rl_end_time:
                showDateTimePicker(1);
                break;
            case R.id.rl_expires_time:
                showDateTimePicker(2);
                break;
            case R.id.ll_check_send_type:
                showSendTypeDialog();
        }
    }

    /**
     * Row 0 or row 1 sets sendType to 1 or 2 and updates the label. The rows come from the
     * send_type string array.
     */
    private void showSendTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(getResources().getStringArray(R.array.send_type), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendType = which + 1;
                switch (which) {
                    case 0:
                        sendTypeText.setText(R.string.in_app);
                        break;
                    case 1:
                        sendTypeText.setText(R.string.smg);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Opens a dialog with date and time pickers preset to now. Confirming writes the picked moment
     * into the field chosen by type and updates its label; cancelling changes nothing.
     */
    private void showDateTimePicker(final int type) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.datetime_picker, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        datePicker.getYearPicker().setValue(year);
        datePicker.getMonthPicker().setValue(month);
        datePicker.getDayPicker().setValue(day);

        timePicker.setIs24Hour(true);
        timePicker.getHourPicker().setMinValue(0);
        timePicker.getHourPicker().setMaxValue(23);
        timePicker.getHourPicker().setValue(calendar.get(Calendar.HOUR_OF_DAY));
        // The minute wheel is given the current minute divided by ten using integer division, so
        // minute 47 becomes 4.
        timePicker.getMinPicker().setValue(calendar.get(Calendar.MINUTE) / 10);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh Calendar is filled from the pickers with seconds set to 0. The
                // milliseconds keep the clock's current value, and they drop out later when times
                // are divided by 1000 for requests and drafts.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, datePicker.getYear());
                calendar.set(Calendar.MONTH, datePicker.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
                calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
                calendar.set(Calendar.MINUTE, timePicker.getMinute());
                calendar.set(Calendar.SECOND, 0);
                Date date = calendar.getTime();

                // A type outside 0 to 2 sets nothing, but the dialog still closes.
                switch (type) {
                    case 0:
                        startTime = date;
                        startTimeText.setText(TimeUtil.formatDateTimeMinutes(startTime.getTime()));
                        break;
                    case 1:
                        endTime = date;
                        endTimeText.setText(TimeUtil.formatDateTimeMinutes(endTime.getTime()));
                        break;
                    case 2:
                        expiresTime = date;
                        expiresTimeText.setText(TimeUtil.formatDateTimeMinutes(expiresTime.getTime()));
                        break;
                }

                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Only RESULT_OK is handled, so a cancelled chooser leaves everything as it was. Any other
     * request code that comes back with RESULT_OK shows a picture error toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case Constant.REQUEST_CODE.REQUEST_CODE_8:
                    // 选择班级完成。
                    if (data.hasExtra("classes") && data.getSerializableExtra("classes") != null) {
                        ArrayList<TeachersShowTeacherClassesResponse.Clazz> classes = (ArrayList<TeachersShowTeacherClassesResponse.Clazz>) data.getSerializableExtra("classes");
                        if (classes != null && classes.size() > 0) {
                            selectedClasses.clear();
                            selectedClasses.addAll(classes);
                            classesText.setText(joinClassNames(classes));
                        }
                    }
                    break;
                case Constant.REQUEST_CODE.REQUEST_CODE_9:
                    //选择文件
                    if (data.getBooleanExtra("android.intent.extra.ALLOW_MULTIPLE", false)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ClipData clipData = data.getClipData();
                            if (clipData != null) {
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    ClipData.Item item = clipData.getItemAt(i);
                                    Uri uri = item.getUri();
                                    addAttachFromUri(uri);
                                }
                            }
                        } else {
                            ArrayList<String> paths = data.getStringArrayListExtra("nononsense.intent.PATHS");
                            if (paths != null) {
                                for (String path : paths) {
                                    addAttachFromUri(Uri.parse(path));
                                }
                            }
                        }
                    } else {
                        addAttachFromUri(data.getData());
                    }
                    break;
                case Constant.REQUEST_CODE.REQUEST_CODE_17:
                    //选择图片
                    if (data != null) {
                        ArrayList<Uri> images = data.getParcelableArrayListExtra("uris");
                        for (Uri uri : images) {
                            LogUtil.error(TAG, "uri: " + uri);
                        }
                        for (Uri uri : images)
                            addAttachFromUri(uri);

                    }
                    break;
                default:
                    LogUtil.error(TAG, "!mTempCaptureFile.exists()");
                    Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
            }
    }


    /**
     * Follows the same rule as the top-bar back arrow: a new form goes through confirmExit, and an
     * edit finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (mode == Mode.NEW) {
            confirmExit();
        } else {
            finish();
        }
    }

    /**
     * Resolves the uri to a local path and adds the file only if it exists and is a regular file;
     * otherwise nothing happens. A file whose path matches an entry already in the list is
     * rejected with a toast, so this method never lists the same file twice.
     */
    private void addAttachFromUri(Uri uri) {
        File file = new File(FileUtils.getPathFromUri(uri));
        if (file != null && file.exists() && file.isFile()) {
            for (LocalAttach attach : attachList) {
                if (file != null && attach.getFile() != null) {
                    if (file.getPath().equals(attach.getFile().getPath())) {
                        GravityToast.show(this, R.string.pic_be_add, Toast.LENGTH_SHORT, Gravity.CENTER);
                        return;
                    }
                }
            }
            LogUtil.error(TAG, "Filename: " + file.getName() + ", length: " + file.length());
            LocalAttach localAttach = new LocalAttach();
            localAttach.setName(file.getName());
            localAttach.setFile(file);
            localAttach.setSize(file.length());
            attachList.add(localAttach);
            attachAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A server attachment becomes an entry with a name, an id and a uri but no file, so it has no
     * local size and the start search in onClick passes over it.
     */
    private void addAttachFromServer(TeachersShowTeacherHomeworkResponse.Homework.Attach attach) {
        LocalAttach localAttach = new LocalAttach();
        localAttach.setName(attach.getSaveName());
        localAttach.setId(attach.getId());
        localAttach.setUri(Uri.parse(attach.getSavePath()));
        attachList.add(localAttach);
        attachAdapter.notifyDataSetChanged();
    }

    /**
     * 是否保存数据草稿
     */
    private void confirmExit() {
        // For activities, the form counts as empty when the title, the content and all three times
        // are blank. For notifications, it counts as empty when the title and the content are
        // blank. An empty form closes without asking; location and classes play no part in this
        // check.
        if ((getIntent().getIntExtra("is_activity", 0) == 1 &&
                TextUtils.isEmpty(activityTitleEdit.getText().toString()) &&
                TextUtils.isEmpty(contentEdit.getText().toString()) &&
                startTime == null && endTime == null && expiresTime == null)
                ||
                getIntent().getIntExtra("is_activity", 0) == 0 &&
                        TextUtils.isEmpty(contentEdit.getText().toString()) &&
                        TextUtils.isEmpty(titleEdit.getText().toString())) { // 如果什么都没有填写，直接退出
            // 隐藏键盘
            View view = getWindow().peekDecorView();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.hint);
            String[] items;
            if (getIntent().getIntExtra("is_activity", 0) == 1) {
                items = new String[]{getString(R.string.delete_activity), getString(R.string.save_activity), getString(R.string.cancel)};
            } else {
                items = new String[]{getString(R.string.delete_notification), getString(R.string.save_notification), getString(R.string.cancel)};
            }
            // Row 0 deletes the draft and leaves, row 1 saves it and leaves, and Cancel keeps the
            // screen open. Row 1 has no break and falls into default, which does nothing more.
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 隐藏键盘
                    View view = getWindow().peekDecorView();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // Hides the input method input screen.

                    switch (which) {
                        case 0: // 不保存草稿
                            clearDraft();
                            finish();
                            break;
                        case 1:
                            saveDraft();
                            finish();
                        default:
                            // 返回原activity
                            break;
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * 保存草稿
     */
    private void saveDraft() {
        // Stores the form as a MessageDetail under the key for the current layout and user. Blank
        // fields are left unset. Times are stored as int seconds, so a Date at 90,500 ms is saved
        // as 90. Activity drafts hold the title, times, location, content and classes;
        // notification drafts hold the title, content, classes and the attachment list.
        ClassesShowClassMessageDetailResponse classesShowClassMessageDetailResponse = new ClassesShowClassMessageDetailResponse();
        ClassesShowClassMessageDetailResponse.MessageDetail message = classesShowClassMessageDetailResponse.new MessageDetail();

        if (getIntent().getIntExtra("is_activity", 0) == 1) {
            if (!TextUtils.isEmpty(activityTitleEdit.getText().toString()))
                message.setTitle(activityTitleEdit.getText().toString());

            if (startTime != null) {
                message.setStartTime((int) (startTime.getTime() / 1000));
                Logger.d("message.getStartTime()" + message.getStartTime());
            }

            if (endTime != null)
                message.setEndTime((int) (endTime.getTime() / 1000));
            if (expiresTime != null)
                message.setExpiresTime((int) (expiresTime.getTime() / 1000));
            if (!TextUtils.isEmpty(locationEdit.getText().toString()))
                message.setLocation(locationEdit.getText().toString());

            if (!TextUtils.isEmpty(contentEdit.getText().toString()))
                message.setDetail(contentEdit.getText().toString());

            if (selectedClasses != null && selectedClasses.size() != 0) {
                message.setClasses(selectedClasses);
            }
            CacheUtil.saveObject(CACHE_KEY_ACTIVITY_PREFIX + Common.getInstance().getCurrentUserId(), message);
        } else {
            if (!TextUtils.isEmpty(titleEdit.getText().toString()))
                message.setTitle(titleEdit.getText().toString());

            if (!TextUtils.isEmpty(contentEdit.getText().toString()))
                message.setDetail(contentEdit.getText().toString());

            if (selectedClasses != null && selectedClasses.size() != 0) {
                message.setClasses(selectedClasses);
            }
            if (attachList != null && attachList.size() > 0) {
                message.setLocalAttaches(attachList);
            }
            CacheUtil.saveObject(CACHE_KEY_MESSAGE_PREFIX + Common.getInstance().getCurrentUserId(), message);
        }
    }

    /**
     * Removes only the draft for the current layout; the other layout's draft for the same user
     * stays.
     */
    private void clearDraft() {
        CacheUtil.removeCache((getIntent().getIntExtra("is_activity", 0) == 1 ? CACHE_KEY_ACTIVITY_PREFIX : CACHE_KEY_MESSAGE_PREFIX) + Common.getInstance().getCurrentUserId());
    }

    /**
     * 加载草稿
     */
    private void loadDraft() {
        // Runs only in new mode and restores each non-empty field. A stored time of 0 counts as
        // unset and leaves that field null. Restored classes turn useDefaultClass off, so the
        // class response does not overwrite them. Restored titles get the cursor placed after
        // their last character.
        if (getIntent().getIntExtra("is_activity", 0) == 1) {
            ClassesShowClassMessageDetailResponse.MessageDetail message =
                    CacheUtil.loadObject(CACHE_KEY_ACTIVITY_PREFIX + Common.getInstance().getCurrentUserId(),
                            ClassesShowClassMessageDetailResponse.MessageDetail.class);
            if (message != null) {
                if (!TextUtils.isEmpty(message.getTitle())) {
                    activityTitleEdit.setText(message.getTitle());
                    activityTitleEdit.setSelection(activityTitleEdit.getText().length());
                }
                if (message.getClasses() != null && message.getClasses().size() > 0) {
                    selectedClasses = new ArrayList<>(message.getClasses());
                    classesText.setText(joinClassNames(selectedClasses));
                    useDefaultClass = false;
                }

                if (message.getStartTime() != 0) {
                    Logger.d("message.getStartTime()" + message.getStartTime());
                    startTime = new Date(message.getStartTime() * 1000L);
                    startTimeText.setText(TimeUtil.formatDateTimeMinutes(startTime.getTime()));
                }

                if (message.getEndTime() != 0) {
                    endTime = new Date(message.getEndTime() * 1000L);
                    endTimeText.setText(TimeUtil.formatDateTimeMinutes(endTime.getTime()));
                }

                if (message.getExpiresTime() != 0) {
                    expiresTime = new Date(message.getExpiresTime() * 1000L);
                    expiresTimeText.setText(TimeUtil.formatDateTimeMinutes(expiresTime.getTime()));
                }

                if (!TextUtils.isEmpty(message.getLocation()))
                    locationEdit.setText(message.getLocation());

                if (!TextUtils.isEmpty(message.getDetail())) {
                    contentEdit.setText(message.getDetail());
                }
            }
        } else {
            ClassesShowClassMessageDetailResponse.MessageDetail message =
                    CacheUtil.loadObject(CACHE_KEY_MESSAGE_PREFIX + Common.getInstance().getCurrentUserId(),
                            ClassesShowClassMessageDetailResponse.MessageDetail.class);
            if (message != null) {
                if (!TextUtils.isEmpty(message.getTitle())) {
                    titleEdit.setText(message.getTitle());
                    titleEdit.setSelection(titleEdit.getText().length());
                }
                if (message.getClasses() != null && message.getClasses().size() > 0) {
                    selectedClasses = new ArrayList<>(message.getClasses());
                    classesText.setText(joinClassNames(selectedClasses));
                    useDefaultClass = false;
                }
            }

            if (message != null && !TextUtils.isEmpty(message.getDetail())) {
                contentEdit.setText(message.getDetail());
            }
            // Draft attachments replace the whole list, and the grid is refreshed to show them.
            if (message != null && message.getLocalAttaches() != null && message.getLocalAttaches().size() > 0) {
                attachList.clear();
                attachList.addAll(message.getLocalAttaches());
                attachAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Joins names with ", " and adds a newline after every second name. For example, A, B, C gives
     * "A, B, \nC": B is the second name, so the line breaks after its separator, and the last name
     * gets no separator.
     */
    private String joinClassNames(ArrayList<TeachersShowTeacherClassesResponse.Clazz> classes) {
        StringBuilder classesNames = new StringBuilder();
        for (int i = 0; i < classes.size(); i++) {
            classesNames.append(classes.get(i).getClassName());
            if (i < classes.size() - 1) {
                classesNames.append(", ");
                // 每两个换一行
                if ((i + 1) % 2 == 0) {
                    classesNames.append('\n');
                }
            }
        }
        return classesNames.toString();
    }

    /**
     * Queues the class list request with caching on; 14 and the base class id are passed through
     * unchanged. The results arrive in TeachersShowTeacherClassesResponseListener.
     */
    private void loadTeacherClasses(int baseClassId) {
        ApiTeacherClassesRequest teacherClasses = new ApiTeacherClassesRequest(14, baseClassId, new TeachersShowTeacherClassesResponseListener());
        teacherClasses.setShouldCache(true);
        VolleyUtil.addRequest(teacherClasses, TAG);
    }

    private class TeachersShowTeacherClassesResponseListener implements ResponseListener {

        @Override
        public void onResponse(Object o) {
            onClassesResponse((TeachersShowTeacherClassesResponse) o);
        }

        @Override
        public void onCacheResponse(Object o) {
            applyClassesResponse((TeachersShowTeacherClassesResponse) o);
        }

        @Override
        public void onStart() {
            LogUtil.error(TAG, "onStart");
        }

        public void applyClassesResponse(TeachersShowTeacherClassesResponse response) {
        }

        /**
         * A missing or empty list shows a toast and leaves both lists as they were. Otherwise
         * allClasses is replaced. While useDefaultClass holds, selectedClasses becomes a single
         * entry built from the current class's name and id, not one of the returned objects.
         */
        public void onClassesResponse(TeachersShowTeacherClassesResponse response) {
            if (response == null || response.getClasses() == null || response.getClasses().size() == 0) {
                Toast.makeText(MyApplication.getInstance(), R.string.no_class_group, Toast.LENGTH_SHORT).show();
                return;
            }
            allClasses.clear();
            allClasses.addAll(response.getClasses());
            if (useDefaultClass) {
                selectedClasses.clear();
                TeachersShowTeacherClassesResponse.Clazz clazz = (new TeachersShowTeacherClassesResponse()).new Clazz();
                clazz.setClassName(Common.getInstance().getCurrentClass().getClassName());
                clazz.setId(Common.getInstance().getCurrentClassId());
                selectedClasses.add(clazz);    // 默认选中当前班级
                classesText.setText(joinClassNames(selectedClasses));
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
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
     * 选择附件
     */
    private void showAttachChooser() {
        // 隐藏键盘
        View view = getWindow().peekDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // Hides the keyboard.


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setItems(new String[]{getString(R.string.choose_file), getString(R.string.from_pic), getString(R.string.cancel)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // Opens the file picker
                        openFilePicker();
                        break;
                    case 1: // Opens gallery.
                        openGallery();
                        break;
                    default:
                        // 返回原activity
                        break;
                }
            }
        });
        builder.create().show();

    }


    /**
     * canSelectCount is the room left under five, so 3 entries allow 2 more. The result comes back
     * under REQUEST_CODE_17.
     */
    private void openGallery() {
        Intent intent = new Intent(this, XiangCeActivity.class);
        intent.putExtra("canSelectCount", 5 - attachList.size());
        intent.putExtra("isSetResult", true);
        startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_17);
    }

    /**
     * 打开文件选择器
     */
    private void openFilePicker() {
        Intent i = new Intent(this, FilePickerActivity.class);
        i.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        i.putExtra("nononsense.intent.MODE", 0);
        startActivityForResult(i, Constant.REQUEST_CODE.REQUEST_CODE_9);
    }


    /**
     * Handles the create request for both notifications and activities. onStart shows the progress
     * dialog, and onFinish hides it and clears submitting.
     */
    public class TeachersCreateClassMessageResponseListener implements ResponseListener {
        @Override
        public void onResponse(Object o) {
            onCreateSuccess((TeachersCreateClassMessageResponse) o);
        }

        @Override
        public void onCacheResponse(Object o) {
            onCreateResult((TeachersCreateClassMessageResponse) o);
        }

        @Override
        public void onStart() {
            // Showing the dialog when the create request starts covers submits that had no
            // uploads.
            ProgressDialog.getInstance().show(CreateMessagesActivity.this, R.string.wait_for_submit);
        }

        public void onCreateResult(TeachersCreateClassMessageResponse response) {

        }

        /**
         * On a non-null response it tells other screens to refresh by posting RefreshHomeCondition
         * on EventBus, hands back the new message when includesOwnClass is set, deletes the draft
         * and closes. A null response leaves the screen open with the form intact.
         */
        public void onCreateSuccess(TeachersCreateClassMessageResponse response) {
            if (response != null) {
                EventBus.getDefault().post(new RefreshHomeCondition());
                Toast.makeText(MyApplication.getInstance(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                if (includesOwnClass) {
                    Intent intent = new Intent();
                    intent.putExtra("message", response.getMessage());
                    setResult(RESULT_OK, intent);
                }
                clearDraft();
                finish();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
            LogUtil.error(TAG, "Volley onFinish");
            ProgressDialog.getInstance().dismiss();
            submitting = false;
        }

    }


    /**
     * First step of the upload chain. It shows the progress dialog, fetches an upload token with
     * caching off, then starts uploadFile at index number. A token failure hides the dialog and
     * shows an error, and nothing is uploaded.
     */
    private void uploadAttachment(final int number) {
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);

        ApiQiniuFootprintUpTokenRequest qiNiuTokenRequest = new ApiQiniuFootprintUpTokenRequest("api/qiniu/classmessage_uptoken.json", new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                onQiNiuTokenSuccess((ApiQiNiuTokenResponse) o);
            }

            @Override
            public void onCacheResponse(Object o) {
                onQiNiuTokenResult((ApiQiNiuTokenResponse) o);
            }

            @Override
            public void onStart() {
            }

            public void onQiNiuTokenResult(ApiQiNiuTokenResponse response) {

            }

            // The token is stamped with the time it arrived and then reused for every file in this
            // chain.
            public void onQiNiuTokenSuccess(ApiQiNiuTokenResponse response) {
                final ApiQiNiuTokenResponse.QiNiuToken qiNiuToken = response.getQiNiuToken();
                qiNiuToken.setTimestamp(System.currentTimeMillis());
                uploadFile(qiNiuToken, number);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialog.getInstance().dismiss();
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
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
        });
        qiNiuTokenRequest.setShouldCache(false);
        VolleyUtil.addRequest(qiNiuTokenRequest, TAG);
    }

    /**
     * Uploads the entry at number and, on success, calls itself with number + 1, so files go one
     * at a time in list order; after the last one it sends the create or update request. Any
     * failure hides the progress dialog, shows a toast and stops the chain. The descriptors
     * gathered so far stay in attachJson until the next submit empties it.
     */
    private void uploadFile(final ApiQiNiuTokenResponse.QiNiuToken token, final int number) {
        Logger.d("number: %s", number);
        LocalAttach localAttach = attachList.get(number);
        String ext;
        String path;
        File f;
        // Images are first run through PictureUtils.processPictureFile into MESSAGE_DIR, and that
        // output is uploaded; other files are uploaded as they are. In both cases the file must
        // exist and must not be a directory.
        if (isImageFile(localAttach.getFile())) {
            PictureInfo pictureInfo = PictureUtils.processPictureFile(MESSAGE_DIR, Uri.fromFile(localAttach.getFile()), 1800);
            if (pictureInfo == null || pictureInfo.getFile() == null) {
                LogUtil.error(TAG, "pictureInfo == null：" + " " + (pictureInfo == null) + ", pictureInfo.getFile() == null: " + (pictureInfo == null || pictureInfo.getFile() == null));
                ProgressDialog.getInstance().dismiss();
                Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
                return;
            }
            f = pictureInfo.getFile();
            if (f.exists() && !f.isDirectory()) {
                path = f.getPath();
                ext = f.getName();
            } else {
                ProgressDialog.getInstance().dismiss();
                Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (localAttach.getFile().exists() && !localAttach.getFile().isDirectory()) {
                path = localAttach.getFile().getPath();
                ext = localAttach.getFile().getName();
            } else {
                ProgressDialog.getInstance().dismiss();
                Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // 替换文件名为随机字符串
        String fileName = UUID.randomUUID().toString().replace("-", "") + "." + StringUtils.getExtension(ext);

        // The upload key is the token's key prefix plus a random name of 32 hex digits, a dot and
        // the extension from StringUtils.getExtension. The x: parameters send the entry id, a
        // one-based order and that name.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("x:id", String.valueOf(localAttach.getId()));
        paramsMap.put("x:order_num", String.valueOf(number + 1));
        paramsMap.put("x:fname", fileName);
        LogUtil.error(TAG, "paramsMap: " + paramsMap);
        final UploadManager uploadManager = new UploadManager();
        uploadManager.put(path, token.getKeyPrefix() + fileName, token.getUpToken(),
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo responseInfo, JSONObject response) {
                        LogUtil.error(TAG, "complete: key: " + key + ", info.isOK(): " + responseInfo.isOK() + ", info: " + responseInfo + ", response: " + response);

                        // The descriptor is built from the upload service's JSON reply. Its
                        // order_num is zero-based, while x:order_num was number + 1, so the first
                        // file sends 1 as x:order_num and 0 in the descriptor. A missing reply
                        // field throws JSONException, which ends the chain like a failed upload.
                        if (responseInfo.isOK()) {
                            attachList.get(number).setPath(key);
                            JSONObject attachObject;
                            try {
                                attachObject = new JSONObject();
                                attachObject.put("savepath", response.getString("key"));
                                attachObject.put("mime_type", response.getString("mimeType"));
                                attachObject.put("extension", response.getString("format"));
                                attachObject.put("width", response.getString("w"));
                                attachObject.put("height", response.getString("h"));
                                attachObject.put("size", response.getString("size"));
                                attachObject.put("order_num", number);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ProgressDialog.getInstance().dismiss();
                                Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            attachJson.put(attachObject);

                            // After the last index, the request chosen by layout and mode is sent,
                            // with attachJson holding every descriptor from this chain.
                            if (number + 1 < attachList.size()) {
                                uploadFile(token, number + 1);
                            } else {
                                if (getIntent().getIntExtra("is_activity", 0) == 1) {
                                    if (mode == Mode.EDIT) {
                                        updateActivity();
                                    } else {
                                        submitActivity();
                                    }
                                } else {
                                    if (mode == Mode.EDIT) {
                                        updateNotification();
                                    } else {
                                        submitNotification();
                                    }

                                }
                            }
                        } else {
                            ProgressDialog.getInstance().dismiss();
                            Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new UploadOptions(paramsMap, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        LogUtil.error(TAG, "progress: key: " + key + ", percent: " + percent);
                    }
                }, null)
        );
    }


    /**
     * Updating an activity sends only text, times and location; it sends no attachments.
     */
    public void updateActivity() {
        if (!validateActivity()) {
            // The progress dialog is shown here because the update listener defines no onStart;
            // its onFinish hides the dialog.
            ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
            ApiMessagesClassMessageOrActivityUpdateRequest pushMessageRequest = new ApiMessagesClassMessageOrActivityUpdateRequest(messageId,
                    "" + startTime.getTime() / 1000, "" + endTime.getTime() / 1000, "" + expiresTime.getTime() / 1000,
                    locationEdit.getText().toString(), activityTitleEdit.getText().toString(),
                    contentEdit.getText().toString(),
                    new TeachersUpdateClassMessageResponseListener());
            pushMessageRequest.setShouldCache(false);
            VolleyUtil.addRequest(pushMessageRequest);
        }
    }


    /**
     * Sends the title, the content, the comma-joined ids of server attachments no longer in
     * attachList, and the descriptors of files uploaded in this submit. When no message was
     * loaded, or it had no attachments, the id string stays empty.
     */
    public void updateNotification() {
        if (!validateNotification()) {
            String attachs = "";

            if (messageDetail != null && messageDetail.getAttachs() != null && messageDetail.getAttachs().size() > 0) {
                ArrayList<TeachersShowTeacherHomeworkResponse.Homework.Attach> serverAttachs = messageDetail.getAttachs();
                // An empty attachList means every server attachment was removed, so all their ids
                // are joined: ids 7, 8 and 9 give "7,8,9".
                if (attachList.size() <= 0) {
                    for (int i = 0; i < serverAttachs.size(); i++) {
                        if (i == 0) {
                            attachs = String.valueOf(serverAttachs.get(i).getId());
                        } else {
                            attachs = attachs + "," + serverAttachs.get(i).getId();
                        }
                    }
                } else {
                    LogUtil.error(TAG, "3");
                    // 收集已被删除的服务器附件ID
                    for (TeachersShowTeacherHomeworkResponse.Homework.Attach attach : serverAttachs) {
                        boolean contains = false;
                        for (LocalAttach localAttach : attachList) {
                            if (localAttach.getId() != attach.getId()) {
                                continue;
                            }
                            contains = true;
                            break;
                        }
                        attachs = contains ? attachs : attachs + attach.getId() + ",";
                    }
                    attachs = attachs.equals("") ? attachs : attachs.substring(0, attachs.length() - 1);
                }
            }


            ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
            ApiMessagesClassMessageOrActivityUpdateRequest pushMessageRequest = new ApiMessagesClassMessageOrActivityUpdateRequest(messageId,
                    titleEdit.getText().toString(), contentEdit.getText().toString(),
                    attachs, attachJson.length(), attachJson.toString(),
                    new TeachersUpdateClassMessageResponseListener());
            pushMessageRequest.setShouldCache(false);
            VolleyUtil.addRequest(pushMessageRequest);
        }
    }

    /**
     * Handles update responses for both layouts. On success it returns the updated object to the
     * caller with "IS_UPDATE" set to true, then closes the screen.
     */
    private class TeachersUpdateClassMessageResponseListener extends ResponseAdapter<TeachersCreateClassMessageResponse> {
        @Override
        public void onResponse(TeachersCreateClassMessageResponse response) {

            // A null response shows a failure toast and keeps the screen open, leaving the form as
            // it is.
            if (response == null) {
                GravityToast.show(MyApplication.getInstance(), R.string.submit_fail_not_issue, Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
            }
            LogUtil.error(TAG, "UpdateStudentFootprintResponseListener: mList.size(): " + attachList.size());
            Toast.makeText(MyApplication.getInstance(), R.string.update_success, Toast.LENGTH_SHORT).show();
            ProgressDialog.getInstance().dismiss();
            Intent intent = new Intent();

            // For activities, "message" is filled only in edit mode and comes from the response's
            // activity field; for notifications it comes from the message field.
            if (getIntent().getIntExtra("is_activity", 0) == 1) {
                if (mode == Mode.EDIT) {
                    intent.putExtra("message", response.getActivity());
                }
            } else {
                intent.putExtra("message", response.getMessage());
            }

            // Create results never carry IS_UPDATE; only this path sets it.
            intent.putExtra("IS_UPDATE", true);
            CreateMessagesActivity.this.setResult(RESULT_OK, intent);
            finish();
        }


        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof CustomError) {
                InterfaceResponse response = ((CustomError) error).getResponse();
                Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish() {
            ProgressDialog.getInstance().dismiss();
        }
    }


    /**
     * Decides by extension alone. It returns true only for jpg, jpeg, png, gif or bmp in any
     * letter case, such as "IMG.JPG"; a name with no usable extension gives false.
     */
    private boolean isImageFile(File file) {
        String ext = getFileExtension(file.getName());
        if (!TextUtils.isEmpty(ext)) {
            for (String allow : imageExtensions) {
                if (allow.equals(ext)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    /**
     * Returns the lowercase text after the last dot, or null for a null or empty name, a name with
     * no dot, or a trailing dot. For example, "a.tar.GZ" gives "gz", "notes." gives null, and
     * ".bashrc" gives "bashrc".
     */
    private static String getFileExtension(String filename) {
        if (filename != null && filename.length() > 0) {
            int i = filename.lastIndexOf('.');

            if (i > -1 && i < filename.length() - 1) {
                return filename.substring(i + 1).toLowerCase();
            }
        }
        return null;
    }


}
