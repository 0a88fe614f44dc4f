/*
 * Creates or edits a student's growth record: a title, body text, a type picked from a list
 * fetched from the server, and up to three pictures. onCreate reads the extras and picks NEW or
 * EDIT mode, initViews fills the form, and initData requests the types and builds the picture
 * grid. Album picks, camera shots and deletions made in the viewer all come back through
 * onActivityResult into the shared pictures list. On post, EDIT mode first collects the dropped
 * server attachment ids, then saveFootprint stores the record in a per-user cache list and returns
 * it to the caller.
 */
package net.pellato.android.duxue.module.mine.growthfile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.XiangCeActivity;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PictureUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.bean.PictureInfo;
import net.pellato.android.duxue.entity.request.ApiStudentFootprintTypesRequest;
import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse;
import net.pellato.android.duxue.entity.response.UsersShowStudentFootprintTypeResponse;
import net.pellato.android.duxue.module.home.circle.ShowPicturesPagerActivity;
import net.pellato.android.duxue.module.mine.growthfile.adapter.AddGrowthFilePicsAdapter;

/**
 *         添加或编辑成长档案
 */

public class AddGrowthFileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag and also as the Volley request tag in fetchTypes.
     */
    private static final String TAG = AddGrowthFileActivity.class.getSimpleName();

    /**
     * 分类
     */
    private TextView classifyView;

    /**
     * Read from the "class_id" extra (0 when absent) and written into every saved record.
     */
    private int classId;

    /**
     * Uri string of the grid's "add" cell; it is compared through toString() to tell the
     * placeholder from real pictures.
     */
    public static final String ADD_PIC_TAG = "add_pic";

    /**
     * Grid entry cap: with three real pictures the placeholder is dropped, so at most three
     * entries exist.
     */
    public static final int MAX_PICTURES = 3;

    private GridView picturesGrid;
    private AddGrowthFilePicsAdapter picsAdapter;
    private List<ImageAttachment> attachments;

    /**
     * Fixed camera output file in the class_circle cache dir, reused for every capture.
     */
    private File tempCaptureFile;
    private Uri tempCaptureUri;

    /**
     * Grid backing list, shared by reference with picsAdapter: real pictures in display order,
     * followed by the placeholder while fewer than MAX_PICTURES entries exist. Existing server
     * photos keep their http url as the uri; new ones hold a file uri.
     */
    private ArrayList<PictureInfo> pictures = new ArrayList<PictureInfo>();

    /**
     * Message codes sent from the album compression thread to AddPicHandler.
     */
    private static final int MSG_FAILED = -1;
    private static final int MSG_DONE = 1;

    /**
     * Request codes told apart in onActivityResult.
     */
    private static final int CHOOSE_PICTURE_FROM_ALBUM = 22238;
    private static final int CHOOSE_PICTURE_FROM_CAMERA = 22239;

    private static final String CLASS_CIRCLE_DIR = "class_circle";

    private RelativeLayout rootLayout;
    /**
     * 标题输入框
     */
    private EditText titleEdit;
    /**
     * 内容输入框
     */
    private EditText contentEdit;
    /**
     * 成长档案实体
     */
    private UsersPublicTimeLineResponse.Footprint footprint;

    /**
     * Defaults to 0 when the "student_id" extra is absent.
     */
    private int studentId = 0;
    /**
     * Becomes EDIT only when a non-null "footprint" extra arrives.
     */
    private Mode mode = Mode.NEW;
    /**
     * 图片数量
     */
    private int pictureCount;

    private String studentName;

    /**
     * loadTypes fills types and typeNames in the same order, so an index in the type dialog maps
     * to types.get(index).
     */
    private List<UsersShowStudentFootprintTypeResponse.Type> types;
    private List<String> typeNames = new ArrayList<String>();
    /**
     * Stays -1 until a type is picked in the dialog, or matched from the edited record's type name.
     */
    private int selectedTypeId = -1;

    /**
     * 编辑模式 新建模式
     */
    private enum Mode {
        NEW, EDIT
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_add_growth_file);
        // Keeps the soft keyboard hidden when the screen opens, even though the title field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = getIntent();
        // A null intent finishes the screen before any views are bound.
        if (intent != null) {
            studentId = intent.getIntExtra("student_id", 0);
            classId = intent.getIntExtra("class_id", 0);
            if (intent.hasExtra("student_name")) {
                this.studentName = intent.getStringExtra("student_name");
            }
            if (intent.hasExtra("footprint")) {
                footprint = (UsersPublicTimeLineResponse.Footprint) intent
                        .getSerializableExtra("footprint");
                if (footprint != null) {
                    mode = Mode.EDIT;
                }
            }

            // initViews must run first: it binds picturesGrid and the edit fields that initData
            // and the click handlers use.
            initViews();
            initData();
        } else {
            finish();
        }
    }

    private void initViews() {
        ImageView backView = (ImageView) findViewById(R.id.iv_top_bar_back);
        backView.setOnClickListener(this);
        TextView postView = (TextView) findViewById(R.id.tv_top_bar_right);
        postView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleEdit = (EditText) findViewById(R.id.et_title);
        String title = getString(R.string.add_grow_record);
        // The header switches to the update text in EDIT mode.
        titleView.setText(mode == Mode.EDIT ? getString(R.string.update_grow_record) : title);
        contentEdit = (EditText) findViewById(R.id.et_content);

        picturesGrid = (GridView) findViewById(R.id.gv_pictures);

        /**
         * 分类
         */
        classifyView = (TextView) findViewById(R.id.tv_classify);
        classifyView.setOnClickListener(this);

        if (mode == Mode.EDIT) {
            titleEdit.setText(footprint.getTitle());
            contentEdit.setText(footprint.getDetail());
            // During onCreate typeNames is still empty because fetchTypes only runs later in
            // initData, so loadTypes repeats this name match once the response arrives.
            if (typeNames != null) {
                for (int i = 0; i < typeNames.size(); i++) {
                    if (footprint.getTypeName().equals(typeNames.get(i))) {
                        selectedTypeId = types.get(i).getId();
                    }
                }
            }
            // A null type name leaves the classify view with its layout text.
            if (footprint.getTypeName() != null) {
                classifyView.setText(footprint.getTypeName());
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {

        if (!TextUtils.isEmpty(studentName)) {
            TextView tv_student = (TextView) findViewById(R.id.tv_student);
            tv_student.setText(studentName);
        }
        // Asynchronous; the list arrives later through UserGetTypeListener.
        fetchTypes();

        // Existing attachments enter the grid with their photo url as the uri, which keeps the
        // http prefix that submitEdit and saveFootprint rely on.
        if (mode == Mode.EDIT && footprint.getAttachments() != null
                && footprint.getAttachments().size() > 0) {
            for (ImageAttachment attachment : footprint.getAttachments()) {
                Uri uri = Uri.parse(attachment.getPhoto());
                LogUtil.error(TAG, "uri: " + uri);
                PictureInfo picInfo = new PictureInfo();
                picInfo.setUri(uri);
                pictures.add(picInfo);
            }
        }

        // Example: an edited record with two photos gives [A, B, add]; one with three photos gives
        // [A, B, C] and no placeholder.
        if (pictures.size() < MAX_PICTURES) {
            PictureInfo lastPicInfo = new PictureInfo();
            Uri uri = Uri.parse(ADD_PIC_TAG);
            lastPicInfo.setUri(uri);
            pictures.add(lastPicInfo);
        }

        // The adapter holds this same list, so later changes only need notifyDataSetChanged.
        picsAdapter = new AddGrowthFilePicsAdapter(this, pictures);
        picturesGrid.setAdapter(picsAdapter);
        picturesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder cell opens the source dialog; any other cell opens the
                // full-screen viewer.
                if (pictures.get(position).getUri().toString().equals(ADD_PIC_TAG)) {
                    showPicSourceDialog();
                } else {
                    Intent intent2ScanPic = new Intent(AddGrowthFileActivity.this,
                            ShowPicturesPagerActivity.class);
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    for (PictureInfo pictureInfo : pictures) {
                        uris.add(pictureInfo.getUri());
                    }
                    // The placeholder is stripped so the viewer only gets real pictures; position
                    // stays valid because the placeholder is always the last entry.
                    if (uris.size() > 0
                            && uris.get(uris.size() - 1).toString().equals(ADD_PIC_TAG)) {
                        uris.remove(uris.size() - 1);
                    }
                    intent2ScanPic.putExtra("uris", uris);
                    intent2ScanPic.putExtra("current_index", position);
                    // The request code REQUEST_CODE_19 is matched when the result comes back.
                    startActivityForResult(intent2ScanPic, Constant.REQUEST_CODE.REQUEST_CODE_19);
                }
            }
        });

        // Computed once; openCamera and the camera branch of onActivityResult both use this uri.
        tempCaptureFile = FileUtils.getCacheFileInDir(CLASS_CIRCLE_DIR, "tempCapture.jpg");
        tempCaptureUri = Uri.fromFile(tempCaptureFile);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        LogUtil.error(TAG, "onActivityResult");
        // Canceled or failed results are ignored and leave the list unchanged.
        if (resultCode == RESULT_OK) {
            LogUtil.error(TAG, "resultCode == Activity.RESULT_OK");
            /**
             * 选择图片
             */
            if (requestCode == CHOOSE_PICTURE_FROM_ALBUM) {
                LogUtil.error("size", pictures.size() + "");
                if (data != null) {
                    final ArrayList<Uri> uris = data.getParcelableArrayListExtra("uris");

                    for (Uri uri : uris) {
                        LogUtil.error(TAG, "uri: " + uri);
                    }

                    Logger.d("ProgressDialog.getInstance().show(this, R.string.progressing)");
                    // The progress dialog stays up until AddPicHandler receives MSG_FAILED or
                    // MSG_DONE.
                    ProgressDialog.getInstance().show(this, R.string.is_progressing);

                    // Filled only by the worker thread and handed over in msg.obj; pictures itself
                    // is changed on the main thread inside the handler.
                    final ArrayList<PictureInfo> loaded = new ArrayList<PictureInfo>();
                    new Thread() {

                        @Override
                        public void run() {
                            try {
                                // A uri for which compressPicture returns null or no file is
                                // skipped without notice.
                                for (Uri uri : uris) {
                                    PictureInfo picInfo = PictureUtils.compressPicture(
                                            CLASS_CIRCLE_DIR, uri);

                                    if (picInfo != null && picInfo.getFile() != null) {
                                        // 转化为文件uri
                                        picInfo.setUri(Uri.fromFile(picInfo.getFile()));
                                        Logger.d("picUri.toString()" + picInfo.getUri().toString()
                                                + ", picUri.getPath(): "
                                                + picInfo.getUri().getPath());

                                        // 将该图片添加到列表，并刷新列表
                                        loaded.add(picInfo);
                                    }
                                }
                            } catch (Exception e) {
                                // An exception ends the loop and posts MSG_FAILED; the code then
                                // goes on to post MSG_DONE with whatever was loaded before the
                                // exception.
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_FAILED;
                                msg.sendToTarget();
                            }
                            // 发送通知刷新列表
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_DONE;
                            msg.obj = loaded;
                            msg.sendToTarget();
                        }
                    }.start();

                }
            }
            /**
             * 拍照获取图片
             */
            else if (requestCode == CHOOSE_PICTURE_FROM_CAMERA) {
                LogUtil.error(TAG, "CHOOSE_PICTURE_FROM_CAMERA: ");
                // openCamera deletes this file before every capture, so exists() shows that the
                // camera wrote a new one.
                if (tempCaptureFile.exists()) {
                    PictureInfo picInfo = PictureUtils.processPictureFile(CLASS_CIRCLE_DIR, tempCaptureUri, 1800);

                    if (picInfo == null) {
                        Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        picInfo.setUri(Uri.fromFile(picInfo.getFile()));

                        // Inserted before the last entry, which is the placeholder because the
                        // camera can only be opened from that cell.
                        pictures.add(pictures.size() - 1, picInfo);

                        // Example: [A, B, add] plus a shot gives [A, B, C, add], size 4, so the
                        // trailing placeholder is removed; [A, add] gives [A, B, add] and nothing
                        // changes.
                        if (pictures.size() > MAX_PICTURES) {
                            while (pictures.size() > MAX_PICTURES) {
                                pictures.remove(pictures.size() - 1);
                            }
                        } else if (pictures.size() < MAX_PICTURES) {
                            if (!pictures.get(pictures.size() - 1).getUri().toString()
                                    .equals(ADD_PIC_TAG)) {
                                PictureInfo addPicInfo = new PictureInfo();
                                addPicInfo.setUri(Uri.parse(ADD_PIC_TAG));
                                pictures.add(addPicInfo);
                            }
                        }

                        picsAdapter.notifyDataSetChanged();
                    }

                } else {
                    LogUtil.error(TAG, "!mTempCaptureFile.exists()");
                    Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get,
                            Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_19) {
                // The viewer sends back the uris that remain after the user's deletions.
                if (data != null) {
                    if (data.hasExtra("uris")) {
                        ArrayList<Uri> uris = (ArrayList<Uri>) data.getSerializableExtra("uris");
                        // An empty list clears everything, placeholder included; the size check
                        // below adds it back.
                        if (uris.isEmpty()) {
                            pictures.clear();
                        } else {
                            // The loop walks backwards so a removal does not shift indexes not yet
                            // visited. The placeholder is always removed because the viewer never
                            // received it. Example: [A, B, add] with {A} returned leaves [A], then
                            // [A, add].
                            for (int i = pictures.size() - 1; i >= 0; i--) {
                                boolean remove = true;
                                for (Uri uri : uris) {
                                    if(pictures.get(i).getUri().equals(uri)) {
                                        remove = false;
                                        break;
                                    }
                                }
                                if (remove) {
                                    pictures.remove(i);
                                }
                            }
                        }

                        if (pictures.size() < MAX_PICTURES) {
                            PictureInfo addPicInfo = new PictureInfo();
                            addPicInfo.setUri(Uri.parse(ADD_PIC_TAG));
                            pictures.add(addPicInfo);
                        }

                        picsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 获取成长档案类型
     */
    private class UserGetTypeListener implements ResponseListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A server message carried in a CustomError is shown when it is non-empty; every other
            // error shows the generic network text.
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if (customError != null && customError.getResponse() != null
                        && customError.getResponse().getError() != null
                        && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError()
                            .getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onResponse(Object response) {
            loadTypes((UsersShowStudentFootprintTypeResponse) response);
        }

        /**
         * A null response or type list leaves types null and typeNames empty, so the type dialog
         * shows no entries.
         */
        public void loadTypes(UsersShowStudentFootprintTypeResponse response) {
            if (response == null || response.getTypes() == null) {
                return;
            }

            types = response.getTypes();

            for (UsersShowStudentFootprintTypeResponse.Type type : types) {
                typeNames.add(type.getName());
                // Matches the first type whose name equals the record's type name; the -1 check
                // stops later matches from replacing it.
                if (mode == Mode.EDIT && selectedTypeId == -1 && footprint.getTypeName() != null
                        && footprint.getTypeName().equals(type.getName())) {
                    selectedTypeId = type.getId();
                }
            }

        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onCacheResponse(
                Object response) {
            // Cache responses go to onTypesSkipped, which leaves types and typeNames unchanged.
            onTypesSkipped((UsersShowStudentFootprintTypeResponse) response);
        }

        public void onTypesSkipped(
                UsersShowStudentFootprintTypeResponse usersShowStudentFootprintTypeResponse) {
        }
    }

    /**
     * 获取类型列表
     */
    private void fetchTypes() {

        // Types are requested for Common's current class id, not for the "class_id" extra.
        ApiStudentFootprintTypesRequest request = new ApiStudentFootprintTypesRequest(Common.getInstance()
                .getCurrentClassId(), new UserGetTypeListener());

        // Caching is off, so each time the screen opens it requests a fresh list.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    public void showTypeDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        LayoutInflater factory = LayoutInflater.from(this);
        View layout = factory.inflate(R.layout.dlg_leave_type, null);
        ListView typeList = (ListView) layout.findViewById(R.id.lv_choices);

        // Shows typeNames in loaded order; before the types arrive the list is empty.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_lv_choose_leave_type, R.id.tv_leave, typeNames);
        typeList.setAdapter(adapter);

        ((TextView) layout.findViewById(R.id.tv_cancel)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                }
        );

        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String type = typeNames.get(i);
                classifyView.setText(type);
                // Same index into types as into typeNames, since both were filled in one loop.
                selectedTypeId = types.get(i).getId();
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                String title = titleEdit.getText().toString();
                String content = this.contentEdit.getText().toString();

                // Only the title is required; empty content is saved as an empty string.
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(this, R.string.input_title, Toast.LENGTH_SHORT).show();
                } else {
                    if (this.mode == Mode.NEW) {
                        saveFootprint(null);
                    } else if (this.mode == Mode.EDIT) {
                        submitEdit();
                    }
                }
                break;


            case R.id.tv_classify:
                showTypeDialog();
                break;

            default:
                break;
        }
    }

    private UsersPublicTimeLineResponse.Footprint checkFootprint(
            UsersPublicTimeLineResponse.Footprint footprint) {


        return footprint;
    }

    /**
     * Builds a comma-separated list of original attachment ids that are no longer in the grid and
     * passes it to saveFootprint; it stays an empty string when the record had no attachments or
     * none were dropped.
     */
    public void submitEdit() {
        String deleteIds = "";
        if (footprint.getAttachments() != null
                && footprint
                .getAttachments().size() > 0) {

            LogUtil.error(TAG, "1");
            ArrayList<ImageAttachment> attachments = footprint
                    .getAttachments();

            // 删除服务器上的全部图片
            if (pictures.size() <= 1) {
                LogUtil.error(TAG, "2");
                // pictures.size() <= 1 means only the placeholder is left, so every id is joined:
                // attachments 5 and 7 give "5,7".
                for (int j = 0; j < attachments.size(); j++) {
                    if (j == 0) {
                        deleteIds = String.valueOf(attachments.get(
                                j).getId());
                    } else {
                        deleteIds += ("," + attachments.get(j)
                                .getId());
                    }
                }
            }

            // 如果原先有图片现在也有的话，需要将不是现在的图片从服务器删除
            else {
                LogUtil.error(TAG, "3");
                // Starts from all original ids and removes each one whose photo url is still in
                // the grid.
                List<Integer> deletIdsList = new ArrayList<Integer>();

                for (ImageAttachment imageAttachment : attachments) {
                    deletIdsList.add(imageAttachment.getId());
                }

                // Only the first three entries are checked, matching MAX_PICTURES.
                int maxTime = pictures.size() > 3 ? 3 : pictures.size();
                for (int i = 0; i < maxTime; i++) {

                    LogUtil.error(TAG, "mList.get(i).toString(): "
                            + pictures.get(i).getUri().toString());
                    // Only http uris can be original server photos; file uris are new pictures.
                    if (pictures.get(i).getUri().toString()
                            .startsWith("http")) {
                        for (int j = 0; j < attachments.size(); j++) {
                            String listString = pictures.get(i).getUri()
                                    .toString();
                            String attachString = attachments.get(j)
                                    .getPhoto();
                            LogUtil.error(TAG, "listString： " + listString
                                    + ", attachString: " + attachString);
                            if (listString.equals(attachString)) {
                                // Boxing into an Integer selects remove(Object), which removes by
                                // id value, not by index. Example: ids [5, 7] with photo A (id 5)
                                // still shown leaves [7].
                                deletIdsList.remove(new Integer(
                                        attachments.get(j).getId()));
                                break;
                            }
                        }
                    }
                }

                // Joined the same way as above: [7] gives "7", [5, 7] gives "5,7".
                if (deletIdsList.size() > 0) {
                    for (int j = 0; j < deletIdsList.size(); j++) {
                        if (j == 0) {
                            deleteIds = String.valueOf(deletIdsList
                                    .get(j));
                        } else {
                            deleteIds += ("," + deletIdsList.get(j));
                        }
                    }
                }
            }
        }

        // NEW mode passes null instead; EDIT always passes a string, possibly empty.
        saveFootprint(deleteIds);
    }

    /**
     * 选择消息图片来源 从相册 or 拍照
     */
    private void showPicSourceDialog() {
        // Hides the keyboard from the current window before the dialog covers it.
        View view = getWindow().peekDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        builder.setTitle(R.string.hint);
        builder.setItems(new String[]{
                        getString(R.string.take_phone),
                        getString(R.string.from_pic),
                        getString(R.string.cancel)
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which follows the item array order: 0 camera, 1 album; the cancel item
                        // matches no case, so only the dialog's own dismissal happens.
                        switch (which) {
                            case 0:
                                openCamera();
                                break;
                            case 1:
                                openAlbum();
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    private void openAlbum() {
        Intent intent2PickPic = new Intent(this, XiangCeActivity.class);
        // pictures still holds the placeholder here, so one photo gives [A, add], size 2, and 4 -
        // 2 = 2 more can be picked, up to three in total.
        intent2PickPic.putExtra("canSelectCount", 4 - pictures.size());
        intent2PickPic.putExtra("isSetResult", true);
        startActivityForResult(intent2PickPic, CHOOSE_PICTURE_FROM_ALBUM);
    }

    private void openCamera() {
        Intent intent2TakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Removes the earlier capture so the exists() check in onActivityResult reflects only this
        // shot.
        if (tempCaptureFile.exists()) {
            tempCaptureFile.delete();
        }
        intent2TakePhoto.putExtra(MediaStore.EXTRA_OUTPUT,
                tempCaptureUri);
        startActivityForResult(intent2TakePhoto, CHOOSE_PICTURE_FROM_CAMERA);
    }

    private static class AddPicHandler extends Handler {

        /**
         * A weak reference, so a message still queued does not keep a finished activity alive;
         * messages that arrive after it is collected are dropped.
         */
        private final WeakReference<AddGrowthFileActivity> activityRef;

        public AddPicHandler(AddGrowthFileActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            AddGrowthFileActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_FAILED:
                        ProgressDialog.getInstance().dismiss();
                        Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get,
                                Toast.LENGTH_SHORT).show();
                        activity.refreshPictures();
                        break;

                    case MSG_DONE:
                        ProgressDialog.getInstance().dismiss();
                        // Loaded pictures go before the last entry (the placeholder). Example:
                        // [add] plus three gives [A, B, C, add], which refreshPictures trims to
                        // three.
                        activity.pictures.addAll(activity.pictures.size() - 1,
                                (List<PictureInfo>) msg.obj);
                        activity.refreshPictures();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * even though messages are sent from the worker thread.
     */
    private final Handler handler = new AddPicHandler(this);

    /**
     * Restores the list rule after a bulk add: trims to MAX_PICTURES from the end, or appends a
     * placeholder when fewer remain and the last entry is not one; then redraws the grid.
     */
    private void refreshPictures() {
        if (pictures.size() > MAX_PICTURES) {
            while (pictures.size() > MAX_PICTURES) {
                pictures.remove(pictures.size() - 1);
            }
        } else if (pictures.size() < MAX_PICTURES) {
            if (!pictures.get(pictures.size() - 1).getUri().toString()
                    .equals(ADD_PIC_TAG)) {
                PictureInfo addPicInfo = new PictureInfo();
                addPicInfo.setUri(Uri.parse(ADD_PIC_TAG));
                pictures.add(addPicInfo);
            }
        }

        picsAdapter.notifyDataSetChanged();
    }

    private void saveFootprint(String deleteIds) {
        // pictureCount is only recomputed when more than one entry exists; it excludes a trailing
        // placeholder and is capped at three. Example: [A, B, add] gives 2.
        if (pictures.size() > 1) {
            if (pictures.get(pictures.size() - 1).getUri().toString().equals(ADD_PIC_TAG)) {
                pictureCount = pictures.size() - 1;
            } else {
                pictureCount = pictures.size();
            }

            if (pictureCount > 3) {
                pictureCount = 3;
            }
        }

        // Footprint is an inner class, so it is built through a new outer response instance.
        UsersPublicTimeLineResponse temp = new UsersPublicTimeLineResponse();
        UsersPublicTimeLineResponse.Footprint footprint = temp.new Footprint();
        // In EDIT mode the id and uuid are copied so the cached entry refers to the same record.
        if (this.footprint != null) {
            footprint.setId(this.footprint.getId());
            footprint.setUuid(this.footprint.getUuid());
        }
        // New records get a random UUID with the hyphens removed, leaving 32 hex characters.
        if (TextUtils.isEmpty(footprint.getUuid())) {
            footprint.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
        }
        footprint.setStudentId(studentId);
        footprint.setCurrentUserId(Common.getInstance().getCurrentUserId());
        footprint.setClassId(classId);
        footprint.setTitle(titleEdit.getText().toString());
        footprint.setDetail(contentEdit.getText().toString());
        // -1 when no type was picked or matched.
        footprint.setTypeId(selectedTypeId);
        // Unix time in seconds.
        footprint.setDateline(System.currentTimeMillis() / 1000);
        footprint.setDeleteIds(deleteIds);

        if (pictureCount > 0) {
            // 图片
            ArrayList<ImageAttachment> imgAttRequests = new ArrayList<ImageAttachment>();

            // displayOrder is 1-based by grid position: [A, localB, add] gives A with order 1 and
            // localB with order 2.
            for (int i = 0; i < pictureCount; i++) {
                if (!pictures.get(i).getUri().toString().equals(ADD_PIC_TAG)) {
                    ImageAttachment imgAttRequst = new ImageAttachment();
                    // Server photos keep their url in photo; new pictures store their file uri
                    // string as localPath.
                    if (pictures.get(i).getUri().toString().startsWith("http")) {
                        imgAttRequst.setPhoto(pictures.get(i).getUri().toString());
                    } else {
                        imgAttRequst
                                .setLocalPath(pictures.get(i).getUri().toString());
                    }
                    imgAttRequst.setDisplayOrder(i + 1);
                    imgAttRequests.add(imgAttRequst);
                }
            }
            footprint.setAttachments(imgAttRequests);
        }
        // Locks on the Footprint class so load-modify-save sequences that share this lock cannot
        // interleave and lose an entry.
        synchronized (UsersPublicTimeLineResponse.Footprint.class) {
            List<UsersPublicTimeLineResponse.Footprint> list = CacheUtil.loadList(
                    "student_footprint_" + Common.getInstance().getCurrentUserId(),
                    UsersPublicTimeLineResponse.Footprint.class);

            if (list == null) {
                list = new ArrayList<UsersPublicTimeLineResponse.Footprint>();
            }

            // Prepended, so the cached list stays newest first.
            list.add(0, footprint);

            CacheUtil.saveList("student_footprint_" + Common.getInstance().getCurrentUserId(), list);
        }

        // Returns "posted" = true and the built record to the caller through the result intent.
        Intent intent = new Intent();
        intent.putExtra("posted", true);
        intent.putExtra("footprint", footprint);
        setResult(RESULT_OK, intent);

        ViewUtils.hideKeyboard(this);
        finish();
    }

}
