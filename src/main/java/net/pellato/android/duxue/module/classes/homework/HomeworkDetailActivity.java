/*
 * Shows the details of one homework assignment and lets the user act on it according to their
 * role. onCreate reads the homework, curriculum id and delete flag from the launching Intent, and
 * closes at once if no homework was passed; it then builds the views and requests the full details
 * over Volley. HomeworkDetailsResponseListener stores the first returned homework in shared fields
 * and fills the screen: text fields, an attachment grid, then either a completion table for the
 * publishing teacher or a read-confirmation button for a student. Tapping a server attachment
 * opens a cached copy or downloads it into an app-specific folder first. The delete icon sends a
 * delete request, and on success the activity returns RESULT_OK with the homework id.
 */
package net.pellato.android.duxue.module.classes.homework;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import net.pellato.android.duxue.common.util.FileUtils;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TimeUtil;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.asynchttp.FileTransferClient;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.common.widget.ProgressHorizontalDialog;
import net.pellato.android.duxue.entity.request.ApiHomeWorkCheckRequest;
import net.pellato.android.duxue.entity.request.ApiHomeworkDeleteRequest;
import net.pellato.android.duxue.entity.request.ClassesShowClassHomeworkDetailsRequest;
import net.pellato.android.duxue.entity.response.CheckStudentHomeworkResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassHomeworksDetailResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassHomeworksDetailResponse.HomeworkDetail;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse.Homework;
import net.pellato.android.duxue.module.classes.homework.adapter.AttachListAdapter;
import net.pellato.android.duxue.module.classes.homework.adapter.LocalAttachListAdapter;
import net.pellato.android.duxue.module.classes.homework.entity.LocalAttach;

import org.apache.http.Header;

public class HomeworkDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = HomeworkDetailActivity.class.getSimpleName();
    /**
     * First entry of the details response; set only in handleHomeworkDetails and read there for
     * the owner id, check flag and student list.
     */
    private HomeworkDetail homeworkDetail;
    /**
     * Homework passed in the Intent; supplies homeworkId and the class list that decides which
     * delete dialog the top-bar icon opens.
     */
    private Homework intentHomework;
    private TextView curriculumText;
    private TextView fromUserText;
    private TextView publishDateText;
    private TextView contentText;
    private TextView readText;
    /**
     * Homework taken from the details response; null until that response arrives, and read by
     * bindHomework, deleteHomework and the delete result listener.
     */
    private Homework homework;
    private GridView attachGrid;
    private TableLayout finishTable;
    /**
     * Unix time in seconds, passed unchanged to the details request.
     */
    private long updateTimestamp;
    /**
     * Folder that downloaded attachments are copied into and looked up in before any new download.
     */
    private File downloadDir;
    private int homeworkId;
    private int curriculumId;
    /**
     * Set from the Intent; decides in initViews whether the top-bar right icon is shown and
     * clickable.
     */
    private boolean deleteAble = false;
    /**
     * Empty until the first requestHomeworkDetails call fills it from the current class.
     */
    private String classId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_homework_detail);
        Intent intent = getIntent();
        // Defaults to the current time in seconds, because currentTimeMillis is divided by 1000.
        updateTimestamp = intent.getLongExtra("IS_UPDATE", System.currentTimeMillis()/1000);
        // Without a non-null "homework" extra the activity finishes and returns before any views
        // are bound or a request is sent.
        if (intent != null && intent.hasExtra("homework") &&
                intent.getSerializableExtra("homework") != null) {
            intentHomework = (Homework) intent.getSerializableExtra("homework");
            homeworkId = intentHomework.getId();
            // Defaults to 0, which the details request then receives as the string "0".
            curriculumId = intent.getIntExtra("curriculum_id",0);
            deleteAble = intent.getBooleanExtra("delete_able", false);
        } else {
            finish();
            return;
        }
        // Resolves to a "Homework" subfolder of the app's external Downloads directory; the folder
        // itself is only created after the first successful download.
        downloadDir = new File(MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/Homework");
        LogUtil.error(TAG, "fileDir: " + downloadDir.getPath());
        // Views must be found before the request goes out, because the response handlers write
        // into these fields.
        initViews();
        requestHomeworkDetails();
    }
    private void initViews(){
        ((ImageView)findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        ImageView deleteImage = (ImageView) findViewById(R.id.iv_top_bar_right);
        // The click listener is attached only when deletion is allowed, so a hidden icon never
        // triggers onClick.
        if (deleteAble) {
            deleteImage.setOnClickListener(this);
            deleteImage.setVisibility(View.VISIBLE);
        } else {
            deleteImage.setVisibility(View.GONE);
        }
        fromUserText = (TextView) findViewById(R.id.tv_from_user);
        readText = (TextView) findViewById(R.id.tv_read);
        finishTable = (TableLayout) findViewById(R.id.tl_homework_finish);
        curriculumText = (TextView) findViewById(R.id.tv_curriculum);
        publishDateText = (TextView) findViewById(R.id.tv_publish_date);
        contentText = (TextView) findViewById(R.id.tv_content);
        attachGrid = (GridView) findViewById(R.id.gv_attach);
        // user type 2: student
        if (Common.getInstance().getCurrentUserType() == 2) {
            // The finish-state label is hidden for students and shown for every other user type.
            findViewById(R.id.tv_finish_state).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_finish_state).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Writes each field only when the homework holds a value, leaving the layout's default text
     * otherwise. Server attachments win: local attachments are shown only when the server list is
     * null or empty.
     */
    private void bindHomework(){
        if(!TextUtils.isEmpty(homework.getCurriculumName())){
         curriculumText.setText(getString(R.string.title_is)+homework.getCurriculumName());
        }
        // The finish time is in seconds and the L suffix keeps the product long, so 1,500,000,000
        // s becomes 1,500,000,000,000 ms rather than wrapping in int arithmetic.
        if (homework.getFinishTime() > 0) {
            publishDateText.setText(getString(R.string.finish_time_is)+TimeUtil.formatDateOnly(homework.getFinishTime()*1000L) + "  "+TimeUtil.formatTimeOfDay(homework.getFinishTime()*1000L));
        }
        if(!TextUtils.isEmpty(homework.getDetail())){
        contentText.setText(getString(R.string.content_is) + homework.getDetail());
        }
        if(!TextUtils.isEmpty(homework.getPublishUser())){
        fromUserText.setText(getResources().getString(R.string.release_teacher) + homework.getPublishUser());
        }
        // With server attachments, tapping an item opens a cached copy or downloads it, and the
        // scroll view is reset to the top once the grid is laid out.
        if (homework.getAttaches() != null && homework.getAttaches().size() > 0) {
            findViewById(R.id.rl_attach_title).setVisibility(View.VISIBLE);
            // The adapter and the click listener share this one copied list, so the positions
            // reported to the listener match the adapter's items.
            final List<Homework.Attach> attaches = new ArrayList<Homework.Attach>(homework.getAttaches());
            AttachListAdapter adapter = new AttachListAdapter(this, attaches);
            attachGrid.setAdapter(adapter);
            attachGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cache check uses the save name, or the last segment of savePath when it
                    // is empty. An attachment already present in downloadDir is opened without
                    // downloading again.
                    String savePath = attaches.get(position).getSavePath();
                    String saveName = attaches.get(position).getSaveName();
                    // Example: savePath "files/hw/a.pdf" with an empty saveName gives "a.pdf".
                    String fileName = TextUtils.isEmpty(saveName) ? savePath.substring(savePath.lastIndexOf('/') + 1) : saveName;
                    File file = new File(downloadDir, fileName);
                    if (file.exists()) {
                        startActivity(FileUtils.getOpenFileIntent(file.getPath()));
                    } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //判断SD卡是否存在
                        // The raw saveName is passed on and downloadAttach applies the same
                        // empty-name fallback, so the saved file gets the name this cache check
                        // looks for.
                        downloadAttach(attaches.get(position).getSavePath(), attaches.get(position).getSaveName());
                    } else {
                        GravityToast.show(HomeworkDetailActivity.this, R.string.their_is_no_sd_card, Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                }
            });
            // Posting defers the scroll until after the grid has been laid out; filling the grid
            // can otherwise leave the content scrolled away from the top.
            attachGrid.post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.sl_content).scrollTo(0, 0);
                }
            });
        } else if(homework.getLocalAttaches() != null && homework.getLocalAttaches().size() > 0){
            findViewById(R.id.rl_attach_title).setVisibility(View.VISIBLE);
            final List<LocalAttach> attaches = new ArrayList<LocalAttach>(homework.getLocalAttaches());
            // Local attachments are shown in VIEW mode, with null as the last constructor
            // argument.
            LocalAttachListAdapter adapter = new LocalAttachListAdapter(this, attaches, LocalAttachListAdapter.Mode.VIEW, null);
            attachGrid.setAdapter(adapter);
            attachGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LogUtil.error(TAG, "filePath: " + attaches.get(position).getFile().getPath());
                    // Local attachments already exist on the device, so they are opened straight
                    // from their file path with no download or storage check.
                    startActivity(FileUtils.getOpenFileIntent(attaches.get(position).getFile().getPath()));
                }
            });
            attachGrid.post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.sl_content).scrollTo(0, 0);
                }
            });
        }
    }

    /**
     * Marks this homework as read for the student id of the current class; caching is disabled so
     * the request always reaches the server, and the listener disables readText once it succeeds.
     */
    public void submitHomeworkCheck() {

        ApiHomeWorkCheckRequest request = new ApiHomeWorkCheckRequest(homeworkId, Common.getInstance().getCurrentClass().getStudentId(), new CheckStudentHomeworkResponseListener());
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    /**
     * Requests the details for homeworkId with the stored timestamp and curriculum id; the
     * listener's handleHomeworkDetails binds the result.
     */
    public void requestHomeworkDetails(){
        // classId is filled on the first call only and reused by later requests.
        if (TextUtils.isEmpty(classId)) {
            classId = NormalUtil.getCurrentClassId();
        }
        // The curriculum id is sent as a string built by concatenation.
        ClassesShowClassHomeworkDetailsRequest request = new ClassesShowClassHomeworkDetailsRequest(classId, updateTimestamp, homeworkId,""+curriculumId, new HomeworkDetailsResponseListener());
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }
    /**
     * Builds one bordered, centered table cell for the completion table.
     */
    private TextView createCellView(String cellText) {
        float textSize = getResources()
                .getDimension(R.dimen.text_size_extra_small);
        TextView view = new TextView(this);
        view.setBackgroundResource(R.drawable.bg_white_rectangle_gray_stroke);
        Log.e(HomeworkDetailActivity.class.getSimpleName(),"textSize:"+textSize);
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTextColor(getResources().getColor(R.color.black));
        view.setGravity(Gravity.CENTER);
        // A padding of 6 dp is converted to pixels for the current screen density.
        int padding = BaseInfoUtil.dipToPx(getApplicationContext(), 6.0F);
        view.setPadding(padding, padding, padding, padding);
        view.setText(cellText);
        return view;
    }

    /**
     * Downloads url with the shared FileTransferClient. The handler delivers the data as a File,
     * which is then copied into downloadDir under saveName, or under the last path segment of url
     * when saveName is empty, and then opened.
     */
    private void downloadAttach(final String url, final String saveName) {
        // The handler is built with this activity as its context, and its callbacks below drive
        // the progress dialog.
        FileTransferClient.getClient().get(url, new FileAsyncHttpResponseHandler(this) {
            @Override
            public void onStart() {
                // The horizontal progress dialog shown here is closed in onFinish, which runs
                // after success or failure.
                ProgressHorizontalDialog.getInstance().show(HomeworkDetailActivity.this, R.string.down_loading);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                LogUtil.error(TAG, "onSuccess: " + downloadDir.length());
                try {
                    String filename = saveName;
                    if (TextUtils.isEmpty(saveName)) {
                        filename = url.substring(url.lastIndexOf('/') + 1);
                    }
                    LogUtil.error(TAG, "filename: " + filename);
                    // The folder is created only now, on the first successful download.
                    if (!downloadDir.exists()) {
                        downloadDir.mkdirs();
                    }
                    File downloadFile = new File(downloadDir, filename);
                    // The separator is appended so that a sibling folder such as "Homework2"
                    // cannot pass the prefix test. A name like "../x" resolves outside downloadDir
                    // and throws, so nothing is written and nothing is opened.
                    String dirPath = downloadDir.getCanonicalPath() + File.separator;
                    if (!downloadFile.getCanonicalPath().startsWith(dirPath)) {
                        throw new IOException("Invalid file name: " + filename);
                    }
                    // Opening this stream creates the target file or truncates an existing one
                    // before the copy begins.
                    FileOutputStream fos = new FileOutputStream(downloadFile);
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        // Copies in 8 KB chunks until read returns -1 at end of stream.
                        byte[] buf = new byte[8192];
                        int len = 0;
                        while ((len = fis.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                    } finally {
                        // The nested finally blocks close the output stream even when closing the
                        // input stream throws.
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                        } finally {
                            fos.close();
                        }
                    }
                    // The toast uses the application context and shows the full path the file was
                    // saved to; the saved copy is then opened.
                    Toast.makeText(MyApplication.getInstance(), getResources().getString(R.string.attachs_save) + downloadFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                    startActivity(FileUtils.getOpenFileIntent(downloadFile.getPath()));
                } catch (IOException e) {
                    LogUtil.error(TAG, "IOException: " + e.getCause());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // A failed download is only logged, and no message is shown to the user.
                LogUtil.error(TAG, "onFailure: " + statusCode);
            }

            @Override
            public void onProgress(long progress, long max) {
                LogUtil.error(TAG, "onProgress: " + progress + "/" + max);
                // Multiplying before dividing keeps whole percents: 512 of 2048 bytes gives 51200
                // / 2048 = 25.
                int percent = (int)(progress * 100L / max);
                ProgressHorizontalDialog.getInstance().updateProgress(HomeworkDetailActivity.this, getResources().getString(R.string.down_load) + percent + "%", percent);
            }

            @Override
            public void onFinish() {
                // Runs after both onSuccess and onFailure, so the progress dialog always closes.
                ProgressHorizontalDialog.getInstance().dismiss();
            }
        });
    }

    /**
     * classType 0 deletes from this class and 1 from all classes, as chosen in the dialogs. It
     * reads the id and class id from homework, so it relies on a details response having been
     * bound.
     */
    private void deleteHomework(int classType) {
        ApiHomeworkDeleteRequest request = new ApiHomeworkDeleteRequest(homework.getId(), homework.getClassId(),
                classType, new HomeworkDetailActivity.ResultResponseListener());
        request.setShouldCache(false);
        // The request is tagged with TAG when queued.
        VolleyUtil.addRequest(request, TAG);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.iv_top_bar_right:
                // With no class list, an empty one or a single class there is nothing to choose,
                // so a plain confirm dialog deletes with classType 0.
                if (intentHomework.getClasses() == null || intentHomework.getClasses().isEmpty() || intentHomework.getClasses().size() == 1) {
                    confirmDelete();
                } else {
                    showDeleteOptions();
                }
                break;
            case R.id.tv_read:
                submitHomeworkCheck();
                break;
            default:
                break;
        }
    }
    /**
     * Asks for confirmation; only the positive button sends the delete, and the negative button
     * just dismisses the dialog.
     */
    private void confirmDelete() {
        new AlertDialog.Builder(this).setTitle(R.string.are_you_want_delete).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteHomework(0);
            }
        }).setNegativeButton(R.string.cancel, null).create().show();
    }
    private void showDeleteOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.are_you_want_delete);
        // Item 0 deletes from all classes, item 1 from this class, and item 2 (cancel) reaches the
        // default branch, which sends nothing.
        builder.setItems(new String[]{getString(R.string.delete_all_class_this_message), getString(R.string.delete_this_class_this_message), getString(R.string.cancel)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // delete from all classes
                        deleteHomework(1);
                        break;
                    case 1:
                        // delete from this class only
                        deleteHomework(0);
                        break;
                    // Covers the cancel item; picking an item closes the dialog.
                    default:
                }
            }
        });
        builder.create().show();
    }
    /**
     * Handles the delete response: a true status ends the activity with a result, and anything
     * else leaves it open with a failure toast.
     */
    private class ResultResponseListener implements ResponseListener<ResultResponse> {

        @Override
        public void onStart() {

        }

        @Override
        public void onResponse(ResultResponse response) {
            // A null response counts the same as a false status.
            if (response != null && response.isStatus()) {
                Intent data = new Intent();
                // The launching activity receives the deleted homework's id in the result data.
                data.putExtra("homework_id", homework.getId());
                setResult(RESULT_OK, data);
                GravityToast.show(MyApplication.getInstance(), R.string.delete_success, Toast.LENGTH_SHORT, Gravity.CENTER);
                finish();
            } else {
                GravityToast.show(MyApplication.getInstance(), R.string.delete_failed, Toast.LENGTH_SHORT, Gravity.CENTER);
            }

        }

        @Override
        public void onCacheResponse(ResultResponse response) {

        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A CustomError carries the server's own error text, which is shown; any other Volley
            // error gets the generic network message.
            if (volleyError instanceof CustomError) {
                CustomError customError = (CustomError) volleyError;
                InterfaceResponse interfaceResponse = customError.getResponse();
                Toast.makeText(MyApplication.getInstance(), interfaceResponse.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish() {

        }
    }
    /**
     * Shows a progress dialog while the read confirmation is sent and reports the outcome; cached
     * responses are passed to a method that does nothing.
     */
    public class CheckStudentHomeworkResponseListener implements ResponseListener {

        @Override
        public void onStart() {
            ProgressDialog.getInstance().show(HomeworkDetailActivity.this, R.string.wait_for_submit);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Each level of the error response is checked before use, and any missing or empty
            // server message falls through to the generic network toast.
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if (customError != null && customError.getResponse()
                        != null && customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
            ProgressDialog.getInstance().dismiss();
        }

        @Override
        public void onResponse(Object response) {
            handleCheckResponse((CheckStudentHomeworkResponse) response);
        }

        public void handleCheckResponse(CheckStudentHomeworkResponse response) {
            if (response != null && response.getSchoolStudentHomework() != null) {
                // Disabling the control stops the same confirmation from being sent twice.
                readText.setEnabled(false);
                Toast.makeText(getApplicationContext(),R.string.submit_have_success,Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCacheResponse(Object response) {
            ignoreCheckResponse((CheckStudentHomeworkResponse) response);
        }

        public void ignoreCheckResponse(CheckStudentHomeworkResponse response) {

        }
    }

    /**
     * Drives loading of the details: a progress dialog from onStart to onFinish, error toasts, and
     * binding of a successful response.
     */
    public class HomeworkDetailsResponseListener implements ResponseListener {
        @Override
        public void onResponse(Object response) {
            handleHomeworkDetails((ClassesShowClassHomeworksDetailResponse) response);
        }

        @Override
        public void onCacheResponse(Object response) {
            ignoreResponse((ClassesShowClassHomeworksDetailResponse) response);
        }

        @Override
        public void onStart() {
            ProgressDialog.getInstance().show(HomeworkDetailActivity.this, R.string.progressing);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if(error instanceof CustomError){
                CustomError customError = (CustomError) error;
                InterfaceResponse interfaceResponse = customError.getResponse();
                Toast.makeText(MyApplication.getInstance(),interfaceResponse.getError().getError(),Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish() {
            ProgressDialog.getInstance().dismiss();
        }

        public void handleHomeworkDetails(ClassesShowClassHomeworksDetailResponse response) {
            // A null or empty response leaves the screen unfilled; onFinish still dismisses the
            // progress dialog.
            if (response == null || response.getHomeworkdetails() == null || response.getHomeworkdetails().size() == 0) {
                //没有该班级作业的详情
            } else {
                // Only the first detail entry and its first homework are used; any further entries
                // are ignored.
                homeworkDetail = response.getHomeworkdetails().get(0);
                homework = homeworkDetail.getHomeworks().get(0);
                bindHomework();
                //完成情况表格填充
                if (Common.getInstance().getCurrentUserType() == 1) {
                    //当前用户为发布布置作业的老师
                    if (Common.getInstance().getCurrentUserId() == homeworkDetail.getUid()) {
                        // Rows are built only when the current teacher is the owner named in the
                        // detail's uid.
                        List<HomeworkDetail.StudentHomework> studentHomeworks = homeworkDetail.getStudentHomeworks();
                        // An empty or null student list shows the "nobody" label instead of the
                        // table.
                        if (studentHomeworks != null && studentHomeworks.size() != 0) {
                            finishTable.setVisibility(View.VISIBLE);
                            for (HomeworkDetail.StudentHomework studentHomework : studentHomeworks) {
                                TableRow row = new TableRow(HomeworkDetailActivity.this);
                                TextView nameView = createCellView(studentHomework.getUserName());
                                // The name column has a fixed width of 120 dp, and the time cell
                                // takes its natural width.
                                nameView.setWidth(BaseInfoUtil.dipToPx(getApplicationContext(), 120.0F));
                                row.addView(nameView);
                                // The dateline is in seconds and is multiplied by 1000L to get
                                // milliseconds for formatting.
                                row.addView(createCellView(TimeUtil.formatDateTimeMinutes(studentHomework.getDateline() * 1000L)));
                                finishTable.addView(row, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                            }
                        } else {
                            findViewById(R.id.tv_nobody).setVisibility(View.VISIBLE);
                        }
                    }
                } else if (Common.getInstance().getCurrentUserType() == 2) {
                    //当前用户为学生
                    readText.setVisibility(View.VISIBLE);
                    // An already confirmed homework shows the button disabled with no listener
                    // attached.
                    if (homeworkDetail.isCheckFlag()) {
                        readText.setEnabled(false);
                    } else {
                        readText.setEnabled(true);
                        readText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitHomeworkCheck();
                            }
                        });
                    }
                }
            }
        }

        /**
         * Left empty; the details request is sent with caching disabled.
         */
        public void ignoreResponse(ClassesShowClassHomeworksDetailResponse response) {
        }
    }
}
