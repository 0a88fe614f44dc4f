/*
 * Lets a teacher compose a homework assignment (a title or a subject, target classes, a due date,
 * body text and file or photo attachments) and publish it to the server. onCreate builds the views
 * and then restores this user's cached draft; the class list loads at once unless schema mode is
 * 2, where it waits for a subject to be chosen. Submitting validates the form; with attachments it
 * first fetches an upload token, uploads the files one after another and collects each result into
 * uploadedFiles, and only after the last one posts the save request. Picker activities hand their
 * choices back through onActivityResult, and leaving with entered data offers to discard it or
 * save it as a draft.
 */
package net.pellato.android.duxue.module.classes.homework;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.XiangCeActivity;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TimeUtil;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.common.widget.filepicker.FilePickerActivity;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.request.ApiHomeworkSaveRequest;
import net.pellato.android.duxue.entity.request.ApiQiniuFootprintUpTokenRequest;
import net.pellato.android.duxue.entity.request.ApiTeacherClassesRequest;
import net.pellato.android.duxue.entity.response.ApiQiNiuTokenResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.TeachersCreateClassHomeworkResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherCurriculumResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse;
import net.pellato.android.duxue.module.classes.homework.adapter.LocalAttachListAdapter;
import net.pellato.android.duxue.module.classes.homework.entity.LocalAttach;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for view clicks, for the date picker's callback and for deletions from
 * the attachment grid's adapter.
 */
public class CreateHomeworkActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, LocalAttachListAdapter.OnDeleteAttachListener {
    private static final String TAG = CreateHomeworkActivity.class.getSimpleName();

    //views
    private EditText titleEdit, contentEdit;
    private TextView curriculumView, classesView, dateView;
    private GridView attachGrid;
    private DatePickerDialog datePicker;

    private static final String DATE_PICKER_TAG = "date_picker";

    /**
     * Read from the schema version; 2 selects subject mode (subject row shown, title row hidden),
     * and any other value selects title mode.
     */
    private int homeworkType;
    /**
     * Theme-resolved word placed in front of the success and failure toasts of the save request.
     */
    private String homeworkLabel;

    /**
     * Adding is blocked once the list holds this many, and the gallery is told how many slots
     * remain.
     */
    private int maxAttachCount = 5;

    /**
     * Gallery URIs already taken, used to skip repeats from the gallery; onDeleteAttach drops the
     * entries that point at a removed file.
     */
    private ArrayList<Uri> selectedUris;
    /**
     * Sent as the title; filled only in title mode, so it stays empty in subject mode.
     */
    private String title = "";
    /**
     * End of the chosen day, as set by onDateSet or loadDraft; null until then, and submitting
     * requires it.
     */
    private Date finishDate;
    private ArrayList<LocalAttach> attachments;
    private LocalAttachListAdapter attachAdapter;
    private boolean submitting;

    /**
     * The server's copy of the saved homework, handed back to the caller when isSelfPublisher is
     * set.
     */
    private TeachersShowTeacherHomeworkResponse.Homework submittedHomework;

    private TeachersShowTeacherCurriculumResponse.Curriculum curriculum;
    /**
     * Stays 0 until a subject is chosen; it filters the class load and is sent with the save
     * request.
     */
    private int curriculumId = 0;
    private ArrayList<TeachersShowTeacherClassesResponse.Clazz> teachClasses;
    private ArrayList<TeachersShowTeacherClassesResponse.Clazz> selectedClasses;
    /**
     * Set by postHomework when a target class is the current class; no shown code sets it back to
     * false.
     */
    private boolean isSelfPublisher = false;
    /**
     * One JSON object per uploaded file, posted as the files field; its length is sent as the file
     * count.
     */
    private JSONArray uploadedFiles;
    /**
     * While true, the first non-empty class load appends the current class to the selection;
     * cleared after that, or when a draft already supplies classes.
     */
    private boolean autoAddSelfClass = true;

    /**
     * The user id is appended, so each user keeps a separate draft.
     */
    private static final String CACHE_KEY_PREFIX = "CREATE_HOMEWORK_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_create_homework);
        // A picker fragment recreated by the fragment manager must get this activity as its
        // listener again, or a chosen date would not reach onDateSet.
        if (savedInstanceState != null) {
            final DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager().findFragmentByTag(DATE_PICKER_TAG);
            if (dpd != null) {
                dpd.setOnDateSetListener(this);
            }
        }
        homeworkType = AppConfig.getInstance().getSchemaVersion();
        homeworkLabel = ThemeUtils.resolveThemeAttribute(this, R.attr.homeworkString).string.toString();

        // initViews has to run first: initData attaches the adapter to attachGrid, and loadDraft
        // writes into the views found there.
        initViews();
        initData();
    }

    private void initViews() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Opens on today; the year range allows only this year and the next, e.g. opened in year
        // Y, only Y and Y+1 can be picked.
        datePicker = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                true);
        datePicker.setYearRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR)+1);
        datePicker.setVibrate(false);
        datePicker.setCloseOnSingleTapDay(false);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
        findViewById(R.id.ll_classes).setOnClickListener(this);
        final View lltitle = findViewById(R.id.ll_title);
        View llcurriculum=findViewById(R.id.ll_curriculum);
        llcurriculum.setOnClickListener(this);
        findViewById(R.id.ll_date).setOnClickListener(this);
        findViewById(R.id.ll_title).setOnClickListener(this);
        findViewById(R.id.add_attach).setOnClickListener(this);

        titleEdit = (EditText) findViewById(R.id.et_title);
        curriculumView =(TextView) findViewById(R.id.tv_curriculum);
        classesView = (TextView) findViewById(R.id.tv_classes);
        dateView = (TextView) findViewById(R.id.tv_date);
        contentEdit = (EditText) findViewById(R.id.et_content);
        attachGrid = (GridView) findViewById(R.id.gv_attach);

        // Subject mode loads classes only after a subject is picked (see onActivityResult); title
        // mode loads them now with curriculumId 0.
        if (homeworkType == 2) {
            lltitle.setVisibility(View.GONE);
            llcurriculum.setVisibility(View.VISIBLE);
        } else {
            lltitle.setVisibility(View.VISIBLE);
            llcurriculum.setVisibility(View.GONE);
            loadTeacherClasses(curriculumId);

        }
    }

    /**
     * The lists must exist before the adapter wraps attachments, and loadDraft comes last because
     * it fills those lists and notifies the adapter.
     */
    private void initData() {
        teachClasses=new ArrayList<TeachersShowTeacherClassesResponse.Clazz>();
        attachments = new ArrayList<LocalAttach>();
        selectedUris=new ArrayList<Uri>();
        selectedClasses=new ArrayList<TeachersShowTeacherClassesResponse.Clazz>();
        uploadedFiles=new JSONArray();


        attachAdapter = new LocalAttachListAdapter(this, attachments, LocalAttachListAdapter.Mode.EDIT, this);
        attachGrid.setAdapter(attachAdapter);

        loadDraft();
    }

    /**
     * Checks run in a fixed order and the first failure shows a centered toast and returns; the
     * body needs at least 10 characters, so 9 characters are rejected.
     */
    private void submitHomework(){
            if (homeworkType == 2) {
                if (TextUtils.isEmpty(curriculumView.getText())) {
                    GravityToast.show(this, R.string.please_choose_subject, Toast.LENGTH_SHORT, Gravity.CENTER);
                    return;
                }
            } else {
                if (TextUtils.isEmpty(titleEdit.getText())) {
                    GravityToast.show(this, R.string.please_input_title, Toast.LENGTH_SHORT, Gravity.CENTER);
                    return;
                }
            }
            if (selectedClasses == null || selectedClasses.size() == 0) {
                GravityToast.show(this, R.string.please_choose_class, Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
            }
            if (finishDate == null) {
                GravityToast.show(this, R.string.please_choose_date, Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
            }
            if (contentEdit.getText().toString().length() < 10) {
                GravityToast.show(this, R.string.please_input_content, Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
            }
            // Copies the subject id or the title into the fields postHomework reads.
            if (homeworkType == 2) {
                curriculumId = curriculum.getCurriculumId();
            } else {
                title = titleEdit.getText().toString();
            }

            // With attachments the progress dialog is shown here and the upload chain takes over;
            // uploadedFiles is emptied so a retry after a failed upload does not post entries left
            // from the earlier attempt.
            if (!attachments.isEmpty()) {
                ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
                try {
                    uploadedFiles=new JSONArray("[]");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                uploadAttachments(attachments);
            } else {
                // With no attachments, uploadedFiles is still the empty array, so zero files are
                // posted.
                postHomework();
            }
    }


    /**
     * Joins the target class ids with commas, e.g. ids 12 and 15 give "12,15"; the trailing comma
     * is cut by deleteCharAt, which needs at least one class, as submitHomework ensures.
     */
    private void postHomework() {
        StringBuilder classStringBuilder = new StringBuilder();
        for (TeachersShowTeacherClassesResponse.Clazz clazz : selectedClasses) {
            String classId=String.valueOf(clazz.getId());
            // A match with the current class means the result is returned to the caller after a
            // successful save.
            if (NormalUtil.getCurrentClassId().equals(classId)) {
                isSelfPublisher = true;
            }
            classStringBuilder.append(classId).append(',');
        }
        classStringBuilder.deleteCharAt(classStringBuilder.length() - 1);

        String files=uploadedFiles.toString();
        // A fresh 32-hex-digit ticket per post, taken from a random UUID with its dashes removed.
        String ticket=UUID.randomUUID().toString().replace("-", "");
        // The due time is sent in whole seconds, e.g. 86,399,999 ms becomes 86,399.
        ApiHomeworkSaveRequest request=new ApiHomeworkSaveRequest(
                classStringBuilder.toString(),
                title,
                contentEdit.getText().toString(),
                (int)(finishDate.getTime() / 1000),
                curriculumId,
                uploadedFiles.length(),  //number 上传文件数
                files, //files string json 文件信息
                ticket,
                new TeachersCreateClassHomeworkResponseListener());
        // Not cached, so every submit goes to the network.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        LogUtil.error(TAG, "day: "+ day);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        Date finalDate = calendar.getTime();
        LogUtil.error(TAG, "date: "+ calendar.getTime());

        // E.g. picking today at 15:00 gives 23:59:59.999 tonight, later than now, so it is
        // accepted; picking yesterday gives a time already past and shows the toast.
        if(finalDate.getTime()<new Date().getTime()){
            GravityToast.show(this, R.string.please_choose_date_nomarl, Toast.LENGTH_SHORT, Gravity.CENTER);
        }else {
            dateView.setText(TimeUtil.formatLocalizedDate(finalDate));
            finishDate = finalDate;
        }
    }

    /**
     * Fetches an upload token from the server and, on success, starts uploading at index 0; on
     * error it dismisses the progress dialog and shows the server's message, or a generic one when
     * the error carries none.
     */
    private void uploadAttachments(final ArrayList<LocalAttach> attachList) {
        ApiQiniuFootprintUpTokenRequest request = new ApiQiniuFootprintUpTokenRequest("api/qiniu/homework_uptoken.json", new ResponseListener<ApiQiNiuTokenResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCacheResponse(ApiQiNiuTokenResponse apiResponse) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResponse(ApiQiNiuTokenResponse apiResponse) {
                ApiQiNiuTokenResponse.QiNiuToken token = apiResponse.getQiNiuToken();
                // Records when the token was fetched.
                token.setTimestamp(System.currentTimeMillis());
                uploadAttachment(token, attachList, 0);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialog.getInstance().dismiss();
                if (error instanceof CustomError) {
                    InterfaceResponse response = ((CustomError) error).getResponse();
                    Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.get_authorize_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Uploads one file and, from its completion callback, starts the next index, so uploads run
     * strictly in sequence and uploadedFiles keeps list order. After the last file it posts the
     * homework; any failure dismisses the dialog, shows a toast and stops the chain without
     * posting. The file comes from the attachments field and the metadata from attachList, which
     * are the same list when called from submitHomework.
     */
    private void uploadAttachment(final ApiQiNiuTokenResponse.QiNiuToken token, final ArrayList<LocalAttach> attachList, final int index) {
        File file = attachments.get(index).getFile();
        if (file.exists() && !file.isDirectory()) {
            Map<String, String> paramsMap = new HashMap<>();
            // The remote name is a random hex string plus the original extension, e.g. "photo.jpg"
            // becomes "<32 hex digits>.jpg", stored under the token's key prefix.
            String uuid = UUID.randomUUID().toString().replace("-", "");
            String filename = uuid + "." + StringUtils.getExtension(file.getName());
            // Custom x: parameters travel with the upload; x:order_num is 1-based.
            paramsMap.put("x:id", String.valueOf(attachList.get(index).getId()));
            paramsMap.put("x:order_num", String.valueOf(index+1));
            paramsMap.put("x:fname", filename);
            LogUtil.error(TAG, "paramsMap: "+ paramsMap);
            UploadManager uploadManager = new UploadManager();
            uploadManager.put(file.getPath(), token.getKeyPrefix() + filename, token.getUpToken(), new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    LogUtil.error(TAG, "complete: key: " + key + ", info.isOK(): " + info.isOK() + ", info: " + info + ", response: " + response);
                    if (info.isOK()) {
                        // Keeps the remote key on the attachment itself.
                        attachList.get(index).setPath(key);
                        JSONObject jsonResponse;
                        try {
                            // Builds the file entry from the upload response's key, mimeType,
                            // format, w, h and size; if any field is missing, getString throws and
                            // the chain stops with the failure toast. Here order_num is the
                            // 0-based index.
                            jsonResponse=new JSONObject();
                            jsonResponse.put("savepath",response.getString("key"));
                            jsonResponse.put("mime_type",response.getString("mimeType"));
                            jsonResponse.put("extension",response.getString("format"));
                            jsonResponse.put("width",response.getString("w"));
                            jsonResponse.put("height",response.getString("h"));
                            jsonResponse.put("size",response.getString("size"));
                            jsonResponse.put("order_num", index);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ProgressDialog.getInstance().dismiss();
                            Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        uploadedFiles.put(jsonResponse);

                        // E.g. with three files, index goes 0, 1, 2; at 2, index + 1 = 3 is not
                        // below 3, so the homework is posted.
                        if (index + 1 < attachList.size()) {
                            uploadAttachment(token, attachList, index+1);
                        } else {
                            postHomework();
                        }
                    } else {
                        ProgressDialog.getInstance().dismiss();
                        Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new UploadOptions(paramsMap, null, false, new UpProgressHandler() {
                // Progress is only logged; the dialog shows no percentage.
                @Override
                public void progress(String key, double percent) {
                    LogUtil.error(TAG, "progress: key: " + key + ", percent: " + percent);
                }
            }, null));
        } else {
            // A missing file or a directory ends the chain the same way a failed upload does.
            LogUtil.error(TAG, "!pictureFile.exists(): " + file);
            ProgressDialog.getInstance().dismiss();
            Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onDeleteAttach(int position) {
        if(attachments!=null && attachments.size()>0){
            String removedPath = attachments.remove(position).getFile().getPath();
            for (int i = selectedUris.size() - 1; i >= 0; i--) {
                String uriPath = FileUtils.getPathFromUri(selectedUris.get(i));
                if (uriPath != null && removedPath.equals(new File(uriPath).getPath())) {
                    selectedUris.remove(i);
                }
            }
            attachAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                confirmExit();
                break;
            case R.id.tv_top_bar_right:
                // Uses > while the add button uses >=: the file picker can return several files at
                // once with no count limit, so the list can exceed the limit, and submitting is
                // refused until some are deleted.
                if (attachments.size() > maxAttachCount) {
                    Toast.makeText(MyApplication.getInstance(), this.getResources().getString(R.string.max_add) + maxAttachCount + this.getResources().getString(R.string.one_attachs),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                submitHomework();
                break;
            case R.id.ll_curriculum:
                // The subject chooser answers with REQUEST_CODE_7, handled in onActivityResult.
                startActivityForResult(new Intent(this, ChooseCurriculumActivity.class), Constant.REQUEST_CODE.REQUEST_CODE_7);
                break;
            case R.id.ll_date:
                // The tag matches DATE_PICKER_TAG, which onCreate uses to find the fragment again
                // after recreation.
                datePicker.show(getSupportFragmentManager(), "date_picker");
                break;
            case R.id.add_attach:
                if (attachments.size() >= maxAttachCount) {
                    Toast.makeText(MyApplication.getInstance(), this.getResources().getString(R.string.max_add) + maxAttachCount + this.getResources().getString(R.string.one_attachs),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                showAttachDialog();
                break;
            case R.id.ll_classes:
                 // The class list is empty until a class load succeeds, and in subject mode until
                 // a subject is chosen.
                 if (teachClasses.size() == 0) {
                    Toast.makeText(MyApplication.getInstance(), R.string.no_teach_class, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent chooseClasses = new Intent(this, ChooseClassesActivity.class);
                // Passes both the full list and the current selection, so the chooser can show
                // what is already selected.
                chooseClasses.putExtra("classes", teachClasses);
                chooseClasses.putExtra("change_class", selectedClasses);
                startActivityForResult(chooseClasses, Constant.REQUEST_CODE.REQUEST_CODE_8);
                break;
            default:
                break;
        }
    }

    private void showAttachDialog() {
        // Item 0 opens the file picker and item 1 the gallery; Cancel at index 2 falls to default
        // and does nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setItems(new String[]{getString(R.string.choose_file), getString(R.string.from_pic), getString(R.string.cancel)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case 0:
                                openFilePicker();
                                break;
                            case 1:
                                openGallery();
                                break;
                            default:
                                break;
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private void openGallery() {
        Intent intent = new Intent(this, XiangCeActivity.class);
        // Only the free slots can be picked, e.g. with 2 attachments, 3 more.
        intent.putExtra("canSelectCount", maxAttachCount - attachments.size());
        intent.putExtra("isSetResult", true);
        startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_17);
    }

    private void openFilePicker() {
        // The file picker's result returns under REQUEST_CODE_9.
        Intent i = new Intent(this, FilePickerActivity.class);

        // Multiple files, no directory creation, file mode
        i.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        i.putExtra("nononsense.intent.MODE", 0);

        startActivityForResult(i, Constant.REQUEST_CODE.REQUEST_CODE_9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case Constant.REQUEST_CODE.REQUEST_CODE_7:
                    if (data.hasExtra("curriculum") && data.getSerializableExtra("curriculum") != null) {
                        TeachersShowTeacherCurriculumResponse.Curriculum userInputCurriculum = (TeachersShowTeacherCurriculumResponse.Curriculum) data.getSerializableExtra("curriculum");
                        if (userInputCurriculum != null) {
                            curriculum = userInputCurriculum;
                            curriculumView.setText(curriculum.getCurriculumName());
                            // A new subject clears the class list and reloads it for that subject;
                            // classes already selected are kept.
                            teachClasses.clear();
                            curriculumId = curriculum.getCurriculumId();
                            loadTeacherClasses(curriculumId);
                        }
                    }
                    break;
                case Constant.REQUEST_CODE.REQUEST_CODE_8:
                    if (data.hasExtra("classes") && data.getSerializableExtra("classes") != null) {
                        ArrayList<TeachersShowTeacherClassesResponse.Clazz> userInputClasses = (ArrayList<TeachersShowTeacherClassesResponse.Clazz>) data.getSerializableExtra("classes");
                        // An empty answer keeps the earlier selection.
                        if (userInputClasses != null && userInputClasses.size() > 0) {
                            selectedClasses.clear();
                            selectedClasses.addAll(userInputClasses);
                            classesView.setText(joinClassNames(userInputClasses));
                        }
                    }
                    break;
                case Constant.REQUEST_CODE.REQUEST_CODE_9:
                    // When several files may come back, API 16 and later read them from ClipData
                    // and older versions read the picker's path list; otherwise the single URI in
                    // getData is used.
                    if (data.getBooleanExtra("android.intent.extra.ALLOW_MULTIPLE", false)) {
                        if (Build.VERSION.SDK_INT >= 16) {
                            // For JellyBean and above
                            ClipData clip = data.getClipData();

                            if (clip != null) {
                                for (int i = 0; i < clip.getItemCount(); i++) {
                                    Uri uri = clip.getItemAt(i).getUri();
                                    addAttachment(uri);
                                }
                            }
                        } else {
                            ArrayList<String> paths = data.getStringArrayListExtra("nononsense.intent.PATHS");

                            if (paths != null) {
                                for (String path: paths) {
                                    Uri uri = Uri.parse(path);
                                    addAttachment(uri);
                                }
                            }
                        }

                    } else {
                        Uri uri = data.getData();
                        addAttachment(uri);
                    }
                    break;
                case Constant.REQUEST_CODE.REQUEST_CODE_17:
                    // Gallery URIs already in selectedUris are counted as repeats and skipped; the
                    // count is shown in one toast.
                    int sameNum=0;
                    LogUtil.error("size",selectedUris.size()+"");
                    if (data != null) {

                        ArrayList<Uri> uris=data.getParcelableArrayListExtra("uris");
                        for(Uri uri:uris){
                            LogUtil.error(TAG, "uri: " + uri);
                        }

                        for(Uri uri:uris){
                            if(!selectedUris.contains(uri)){
                                // New URIs go to the end of selectedUris before the file is added
                                // as an attachment.
                                selectedUris.add(selectedUris.size(),uri);
                                addAttachment(uri);
                            }else{
                                sameNum++;
                            }
                        }

                        if(sameNum>0){
                            Toast.makeText(this, this.getResources().getString(R.string.repeat_add) + sameNum + this.getResources().getString(R.string.pic_be_ignore),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    break;
            }
        }

    }

    /**
     * Resolves the URI to a file path; a path that isn't an existing regular file is skipped
     * without a message, and a path already attached shows a toast instead.
     */
    private void addAttachment(Uri uri) {
        File file = new File(FileUtils.getPathFromUri(uri));
        if (file==null || !file.exists() || !file.isFile()) {
            return;
        }
        for (LocalAttach attach : attachments) {
            if (attach.getFile().getPath().equals(file.getPath())) {
                GravityToast.show(this, R.string.pic_be_add, Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
            }
        }

        LogUtil.error(TAG, "Filename: " + file.getName() + ", length: " + file.length());
        LocalAttach attach = new LocalAttach();
        attach.setName(file.getName());
        attach.setFile(file);
        // The size is taken when the file is added, not at upload.
        attach.setSize(file.length());
        attachments.add(attach);
        attachAdapter.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Hides the keyboard, then finishes at once if nothing has been entered; otherwise asks
     * whether to discard, save a draft (then finish) or cancel. The title text and the class
     * selection are not part of the nothing-entered check.
     */
    private void confirmExit() {

        View view = getWindow().peekDecorView();
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        if (curriculum == null && finishDate == null && TextUtils.isEmpty(contentEdit.getText().toString()) && (attachments == null || attachments.size() == 0)) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.hint);
            // Each label is followed by the theme's short homework word.
            builder.setItems(new String[]{getString(R.string.delete_collection) + ThemeUtils.resolveThemeAttribute(this, R.attr.homeworkShortString).string, getString(R.string.save) + ThemeUtils.resolveThemeAttribute(this, R.attr.homeworkShortString).string, getString(R.string.cancel)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            switch (i) {
                                case 0:
                                    CreateHomeworkActivity.this.finish();
                                    break;
                                case 1:
                                    saveDraft();
                                    CreateHomeworkActivity.this.finish();
                                    break;
                            }
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Writes the form into a Homework object; the title goes into the curriculumName field, which
     * a chosen subject then overwrites with the subject's name, and loadDraft puts that field back
     * into the title box.
     */
    private void saveDraft() {
        TeachersShowTeacherHomeworkResponse.Homework draftHomework=new TeachersShowTeacherHomeworkResponse().new Homework();
        if(!TextUtils.isEmpty(titleEdit.getText().toString())){
            draftHomework.setCurriculumName(titleEdit.getText().toString());
        }
        if(curriculum!=null){
            draftHomework.setCurriculumId(curriculum.getCurriculumId());
            draftHomework.setCurriculumName(curriculum.getCurriculumName());
        }

        if(selectedClasses!=null && selectedClasses.size()!=0){
            draftHomework.setClasses(selectedClasses);
        }
        if(finishDate!=null){
            draftHomework.setFinishTime((int) (finishDate.getTime()/1000));
        }

        if(!TextUtils.isEmpty(contentEdit.getText().toString())){
            draftHomework.setDetail(contentEdit.getText().toString());
        }
        if(attachments!=null && attachments.size()>0){
            draftHomework.setLocalAttaches(attachments);
        }
        // Stored under the per-user key, replacing any earlier draft.
        CacheUtil.saveObject(CACHE_KEY_PREFIX + Common.getInstance().getCurrentUserId(), draftHomework);
    }

    /**
     * Restores whatever the cached draft holds; fields absent from the draft leave the form as
     * initialized.
     */
    private void loadDraft() {
        TeachersShowTeacherHomeworkResponse.Homework draftHomework = CacheUtil.loadObject(CACHE_KEY_PREFIX + Common.getInstance().getCurrentUserId(), TeachersShowTeacherHomeworkResponse.Homework.class);
        if (draftHomework != null) {
            if(!TextUtils.isEmpty(draftHomework.getCurriculumName())){
                titleEdit.setText(draftHomework.getCurriculumName());
            }
            // The subject is rebuilt only when both a non-zero id and a name were saved.
            if(draftHomework.getCurriculumId()!=0 && !TextUtils.isEmpty(draftHomework.getCurriculumName())){
                curriculum= new TeachersShowTeacherCurriculumResponse().new Curriculum();
                curriculum.setCurriculumId(draftHomework.getCurriculumId());
                curriculum.setCurriculumName(draftHomework.getCurriculumName());
                curriculumView.setText(curriculum.getCurriculumName());
            }

            if(draftHomework.getClasses()!=null && draftHomework.getClasses().size()>0){
                // Restored classes switch off the automatic adding of the current class.
                selectedClasses=new ArrayList<TeachersShowTeacherClassesResponse.Clazz>(draftHomework.getClasses());
                classesView.setText(joinClassNames(selectedClasses));
                autoAddSelfClass=false;
            }

            if(draftHomework.getFinishTime()>0){
                // The long literal keeps the multiplication out of int range, e.g. 2,000,000,000 ×
                // 1000 overflows an int. A due time already past is moved to the end of today.
                finishDate=new Date(draftHomework.getFinishTime()*1000l);
                if(finishDate.getTime()<new Date().getTime() ){
                    Date date= new Date();
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeZone(TimeZone.getDefault());
                    cal.setTime(date);
                    cal.set(Calendar.HOUR_OF_DAY, 23);
                    cal.set(Calendar.MINUTE, 59);
                    cal.set(Calendar.SECOND, 59);
                    cal.set(Calendar.MILLISECOND, 999);
                    finishDate=cal.getTime();
                    dateView.setText(TimeUtil.formatLocalizedDate(finishDate));
                }else{
                    dateView.setText(TimeUtil.formatLocalizedDate(finishDate));
                }
            }

            if(!TextUtils.isEmpty(draftHomework.getDetail())){
                contentEdit.setText(draftHomework.getDetail());
            }

            // selectedUris is not restored, so the gallery repeat check ignores these files;
            // addAttachment's path check still catches them.
            if(draftHomework.getLocalAttaches()!=null && draftHomework.getLocalAttaches().size()>0){
                attachments.clear();
                attachments.addAll(draftHomework.getLocalAttaches());
                attachAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Separates names with ", " and adds a line break after every second name, e.g. A, B, C gives
     * "A, B, \nC".
     */
    private String joinClassNames(ArrayList<TeachersShowTeacherClassesResponse.Clazz> classes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < classes.size(); i++) {
            builder.append(classes.get(i).getClassName());
            if (i < classes.size() - 1) {
                builder.append(", ");
                if ((i+1) % 2 == 0) {
                    builder.append('\n');
                }
            }
        }
        return builder.toString();
    }

    /**
     * Caching is enabled, but onCacheResponse in the listener ignores cached data, so only the
     * network answer changes the lists.
     */
    private void loadTeacherClasses(int curriculumId){
        ApiTeacherClassesRequest request = new ApiTeacherClassesRequest(
                13,
                curriculumId,
                new TeachersShowTeacherClassesResponseListener()
                );
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Handles the save request's result: closes the screen on success and keeps the form on
     * failure.
     */
    private class TeachersCreateClassHomeworkResponseListener implements ResponseListener<TeachersCreateClassHomeworkResponse> {

        @Override
        public void onStart() {
            // When attachments were uploaded, the dialog is already showing from submitHomework.
            ProgressDialog.getInstance().show(CreateHomeworkActivity.this, R.string.wait_for_submit);
        }

        @Override
        public void onFinish() {
            LogUtil.error(TAG, "Volley onFinish");
            ProgressDialog.getInstance().dismiss();
            submitting = false;
        }

        @Override
        public void onResponse(TeachersCreateClassHomeworkResponse response) {
            // Success requires a returned homework with a non-zero id; then the draft is deleted
            // and, if the current class was a target, the homework is returned as the result with
            // the publisher filled in from the current user.
            if(response!=null && response.getHomework()!=null && response.getHomework().getId()!=0){
                //发布成功
                submittedHomework=response.getHomework();
                CacheUtil.removeCache(CACHE_KEY_PREFIX + Common.getInstance().getCurrentUserId());
                GravityToast.show(MyApplication.getInstance(), homeworkLabel+CreateHomeworkActivity.this.getResources().getString(R.string.submit_success), Toast.LENGTH_SHORT, Gravity.CENTER);

                if (isSelfPublisher){
                    Intent intent=new Intent();
                    submittedHomework.setPublishUser(Common.getInstance().getCurrentUser().getScreenName()); //需要手动填写发布者
                    intent.putExtra("homework",submittedHomework);
                    setResult(RESULT_OK,intent);
                }
                CreateHomeworkActivity.this.finish();
            }else{
                //发布失败
                GravityToast.show(MyApplication.getInstance(), homeworkLabel+CreateHomeworkActivity.this.getResources().getString(R.string.submit_fail), Toast.LENGTH_SHORT, Gravity.CENTER);
            }

        }

        @Override
        public void onCacheResponse(TeachersCreateClassHomeworkResponse response) {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            //这个会在请求失败时执行
            if (error instanceof CustomError) {
                InterfaceResponse interfaceResponse = ((CustomError) error).getResponse();
                Toast.makeText(MyApplication.getInstance(), interfaceResponse.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class TeachersShowTeacherClassesResponseListener implements ResponseListener<TeachersShowTeacherClassesResponse> {

        @Override
        public void onStart() {
            LogUtil.error(TAG, "onStart");
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onResponse(TeachersShowTeacherClassesResponse response) {
            // A non-empty answer replaces the class list; on the first such answer the current
            // class is also appended to the selection and shown.
            if (response != null && response.getClasses()!=null && response.getClasses().size() != 0) {
                teachClasses.clear();
                teachClasses.addAll(response.getClasses());
                if(autoAddSelfClass){
                    TeachersShowTeacherClassesResponse.Clazz selfClazz=new TeachersShowTeacherClassesResponse().new Clazz();
                    selfClazz.setId(Common.getInstance().getCurrentClassId());
                    selfClazz.setClassName(Common.getInstance().getCurrentClass().getClassName());
                    selectedClasses.add(selfClazz);
                    classesView.setText(joinClassNames(selectedClasses));
                    autoAddSelfClass=false;
                }
            } else {
                // An empty answer leaves the class list as it was and shows the no-class toast.
                Toast.makeText(MyApplication.getInstance(), R.string.no_teach_class, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCacheResponse(TeachersShowTeacherClassesResponse response) {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Shows the server's message when it is present and non-empty; every other case falls
            // through to the generic network toast.
            if (error instanceof CustomError) {
                CustomError cError = (CustomError) error;
                if (cError != null) {
                    if (cError.getResponse() != null && cError.getResponse().getError() != null && !TextUtils.isEmpty(cError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), cError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    }

}
