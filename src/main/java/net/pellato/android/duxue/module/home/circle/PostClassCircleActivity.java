/*
 * Lets a user compose a class-circle post with text, up to nine photos and a choice of related
 * students, then stores it in the local database as an unfinished Footprint and hands it back to
 * the caller. onCreate finds the views, then picks a scope mode from the launching intent and the
 * current user, and fills a shared babies list that the header grid toggles. Photos reach the
 * shared pictures list from the album, the camera or the preview pager. Album photos are
 * compressed on a worker thread and passed back through AddPicHandler. The list keeps a
 * placeholder add slot last whenever it holds fewer than nine entries. submitPost reads both lists
 * and the checkboxes to build the Footprint, saves it with ORMLite and finishes with RESULT_OK.
 */
package net.pellato.android.duxue.module.home.circle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.XiangCeActivity;
import com.j256.ormlite.dao.Dao;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PictureUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.bean.PictureInfo;
import net.pellato.android.duxue.entity.request.ApiBabyBabiesRequest;
import net.pellato.android.duxue.entity.request.ApiClassesStudentsRequest;
import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse;
import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse.Baby;
import net.pellato.android.duxue.entity.response.ApiClassesStudentsResponse;
import net.pellato.android.duxue.entity.response.UsersShowResponse;
import net.pellato.android.duxue.module.home.circle.adapter.PostClassCircleGridAdapter;
import net.pellato.android.duxue.module.home.circle.adapter.RelateToBabiesHeaderAdapter;

public class PostClassCircleActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PostClassCircleActivity.class.getSimpleName();

    /**
     * Cap on entries in pictures, counting the add slot, so a full list is nine photos with no
     * slot at all.
     */
    public static final int MAX_PICTURES = 9;
    /**
     * Uri string of the placeholder entry that opens the picture-source dialog. Entries are told
     * apart from photos by comparing getUri().toString() with it.
     */
    public static final String ADD_PIC_MARK = "add_pic";

    /**
     * These values serve both as scopeMode, chosen once in initData, and as the scope saved on the
     * Footprint in submitPost.
     */
    public static final int SCOPE_NONE = 0; // 无
    public static final int SCOPE_ALL = 1; // 全部学生
    public static final int SCOPE_SOME = 2; // 部分学生

    /**
     * Message codes the worker thread in onActivityResult sends to AddPicHandler once album
     * pictures have been compressed.
     */
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILURE = -1;

    /**
     * Cache subdirectory that holds the camera's temp capture file and is passed to
     * PictureUtils.compressPicture for its output.
     */
    private static final String CIRCLE_DIR_NAME = "class_circle";

    private View topBarLayout;

    private EditText contentEdit;
    private GridView picturesGridView;
    private PostClassCircleGridAdapter pictureAdapter;
    private CheckBox isShareCheckBox, hasBabyCheckBox;
    private GridView headersGridView;
    private View stateHintView, headersLayout, shareLayout, synchronizationLayout;
    private ImageView synchronizationIcon;
    private RelateToBabiesHeaderAdapter babiesHeaderAdapter;

    private boolean viewsReady = false;

    private int classId;
    private boolean isTeacher = false;

    /**
     * 扩散范围
     */
    private int scopeMode = -1;

    /**
     * 是否同步
     */
    private boolean isSynchronized = false;

    /**
     * 存储宝贝列表
     */
    private ArrayList<Baby> babies = new ArrayList<Baby>();

    /**
     * Photos followed by at most one add slot. It is created in initData and changed only on the
     * main thread; the album worker hands its results over through addPicHandler.
     */
    private ArrayList<PictureInfo> pictures;

    /**
     * Fixed capture target handed to the camera as EXTRA_OUTPUT; every capture reuses the same
     * file.
     */
    private File mTempCaptureFile;
    private Uri mTempCaptureUri;
    /**
     * Number of real photos, set in submitPost; a value above zero makes the saved post carry
     * local attachments.
     */
    private int picturesCount;

    /**
     * Built while the activity is constructed on the main thread, so its posted runnables and
     * messages run there and may touch pictures and the views.
     */
    private final Handler addPicHandler = new AddPicHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_post_class_circle);

        // initViews must run first because initData uses the views it finds.
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initViews() {
        topBarLayout = findViewById(R.id.rl_top_bar);

        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_bar_right)).setOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.et_content);
        picturesGridView = (GridView) findViewById(R.id.gv_pictures);
        isShareCheckBox = (CheckBox) findViewById(R.id.isShareCheckBox);
        hasBabyCheckBox = (CheckBox) findViewById(R.id.is_have_baby);
        headersGridView = (GridView) findViewById(R.id.gv_headers);
        stateHintView = findViewById(R.id.tv_state_hint);
        headersLayout = findViewById(R.id.ll_headers);
        shareLayout = findViewById(R.id.ll_share);
        synchronizationIcon = (ImageView) findViewById(R.id.iv_synchronization);
        synchronizationLayout = findViewById(R.id.ll_synchronization);

        // The back and send buttons above and this layout all route to onClick, which tells them
        // apart by view id.
        synchronizationLayout.setOnClickListener(this);
    }

    private void initData() {
        classId = Common.getInstance().getCurrentClassId();

        // Seeds the list with a lone add slot so that the grid starts with one tappable cell.
        if (pictures == null) {
            pictures = new ArrayList<PictureInfo>();
            PictureInfo pictureInfo = new PictureInfo();
            pictureInfo.setUri(Uri.parse(ADD_PIC_MARK));
            pictures.add(pictureInfo);
        }
        pictureAdapter = new PostClassCircleGridAdapter(this, pictures);
        picturesGridView.setAdapter(pictureAdapter);
        picturesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the add slot opens the camera/album dialog. Tapping a photo opens the
                // pager with every photo uri and the tapped position.
                if (pictures.get(position).getUri().toString().equals(ADD_PIC_MARK)) {
                    showPictureSourceDialog();
                } else {
                    Intent intent = new Intent(PostClassCircleActivity.this, ShowPicturesPagerActivity.class);
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    for (PictureInfo picture : pictures) {
                        uris.add(picture.getUri());
                    }
                    // The slot is dropped so that the pager sees only photos. Because the slot is
                    // always last, the tapped position still indexes the same photo.
                    if (uris.size() > 0 && uris.get(uris.size() - 1).toString().equals(ADD_PIC_MARK)) {
                        uris.remove(uris.size() - 1);
                    }
                    intent.putExtra("uris", uris);
                    intent.putExtra("current_index", position);
                    // The pager answers with the uris the user kept; onActivityResult handles that
                    // under REQUEST_CODE_19.
                    startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_19);
                }
            }
        });
        viewsReady = true;

        // Deleted before each capture in openCamera and checked for afterwards in
        // onActivityResult.
        mTempCaptureFile = FileUtils.getCacheFileInDir(CIRCLE_DIR_NAME, "tempCapture.jpg");
        mTempCaptureUri = Uri.fromFile(mTempCaptureFile);

        babiesHeaderAdapter = new RelateToBabiesHeaderAdapter(this, babies);
        headersGridView.setAdapter(babiesHeaderAdapter);
        headersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In SCOPE_NONE, index 0 is the All entry added by loadClassStudents. Tapping it
                // flips All and copies the new state to every student. For example, with All
                // unchecked, one tap checks All and each student.
                switch (scopeMode) {
                    case SCOPE_NONE:
                        if (position == 0) {
                            babies.get(position).setCheck(!babies.get(position).isCheck());
                            for(int i = 0; i < babies.size(); i++) {
                                if (i != 0) {
                                    babies.get(i).setCheck(babies.get(position).isCheck());
                                }
                            }
                            babiesHeaderAdapter.notifyDataSetChanged();
                        } else {
                            // Deselecting a single student also clears All. Selecting every
                            // student one by one does not re-check it.
                            if (babies.get(position).isCheck()) {
                                babies.get(0).setCheck(false);
                            }
                            babies.get(position).setCheck(!babies.get(position).isCheck());
                            babiesHeaderAdapter.notifyDataSetChanged();
                        }
                        break;
                    case SCOPE_ALL:
                    // In these modes the list has no All entry, so each tap flips only the tapped
                    // baby.
                    case SCOPE_SOME:
                        babies.get(position).setCheck(!babies.get(position).isCheck());
                        babiesHeaderAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        // There are three launch cases. If the intent carries current_baby, the scope is
        // SCOPE_SOME, that baby is first and pre-checked, and the baby extra list follows it. If
        // the user type is 2, the scope is SCOPE_ALL and the babies are fetched. Otherwise the
        // scope is SCOPE_NONE with class students, and the header grid shows only while
        // hasBabyCheckBox is checked.
        if (getIntent().hasExtra("current_baby") && getIntent().getSerializableExtra("current_baby") != null) {
            // 现在的扩散范围
            scopeMode = SCOPE_SOME;

            babies.add((Baby) getIntent().getSerializableExtra("current_baby"));
            // The baby extra is cast straight to a list and appended after the current baby, so
            // index 0 stays the pre-checked one.
            babies.addAll((ArrayList<Baby>) getIntent().getSerializableExtra("baby"));
            babies.get(0).setCheck(true);
            babiesHeaderAdapter.notifyDataSetChanged();

            stateHintView.setVisibility(View.VISIBLE);
            synchronizationLayout.setVisibility(View.GONE);
            headersLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
        } else if (Common.getInstance().getCurrentUser() != null && Common.getInstance().getCurrentUserType() == 2) {
            // 现在的扩散范围
            scopeMode = SCOPE_ALL;

            // This branch hides hasBabyCheckBox, so the user cannot change it here.
            isTeacher = true;
            stateHintView.setVisibility(View.GONE);
            synchronizationLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            hasBabyCheckBox.setVisibility(View.GONE);

            loadBabies();
        } else {
            // 现在的扩散范围
            scopeMode = SCOPE_NONE;

            stateHintView.setVisibility(View.GONE);
            synchronizationLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);

            hasBabyCheckBox.setChecked(false);
            headersLayout.setVisibility(View.GONE);

            loadClassStudents();
        }

        // Attached after setChecked(false) above, so that call does not fire it. Later toggles
        // show or hide the student header grid.
        hasBabyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    headersLayout.setVisibility(View.VISIBLE);
                } else {
                    headersLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadClassStudents() {
        // Both cached and network replies go through onResponse, and each reply replaces babies
        // wholesale. A later network answer therefore overwrites an earlier cached one instead of
        // adding duplicates.
        VolleyUtil.addRequest(new ApiClassesStudentsRequest(classId, new ResponseAdapter<ApiClassesStudentsResponse>() {
            @Override
            public void onCacheResponse(ApiClassesStudentsResponse response) {
                onResponse(response);
            }

            @Override
            public void onResponse(ApiClassesStudentsResponse response) {
                if (response != null && response.getStudents() != null) {
                    babies.clear();

                    for (Contact contact : response.getStudents()) {

                        // Baby is an inner class, so an outer ApiBabyBabiesResponse instance is
                        // created only to construct it.
                        Baby baby = new ApiBabyBabiesResponse().new Baby();
                        baby.setBabyId(contact.getStudentId());
                        baby.setBabyName(contact.getStudentName());
                        baby.setAvatar(contact.getAvatar());

                        babies.add(baby);
                    }

                    /** 加一个“全部”学生选项 */
                    Baby all = new ApiBabyBabiesResponse().new Baby();
                    all.setBabyName(getString(R.string.all));
                    all.setBabyId(0);

                    // The All entry with id 0 goes to index 0. The header click handler depends on
                    // it being first, and submitPost skips id 0 when it collects student ids.
                    babies.add(0, all);

                    babiesHeaderAdapter.notifyDataSetChanged();
                }
            }
        }), TAG);
    }

    private void loadBabies() {
        // Every fetched baby starts checked. An empty reply hides the header grid, and a null
        // reply leaves the list and views as they were.
        ApiBabyBabiesRequest request = new ApiBabyBabiesRequest(classId,
                new ResponseAdapter<ApiBabyBabiesResponse>() {
                    @Override
                    public void onCacheResponse(ApiBabyBabiesResponse response) {
                        onResponse(response);
                    }

                    @Override
                    public void onResponse(ApiBabyBabiesResponse response) {
                        if (response != null && response.getBabies() != null) {
                            babies.clear();
                            babies.addAll(response.getBabies());

                            if (babies.size() == 0) {
                                headersLayout.setVisibility(View.GONE);
                            } else {
                                for(int i = 0; i < babies.size(); i++) {
                                    babies.get(i).setCheck(true);
                                }
                                babiesHeaderAdapter.notifyDataSetChanged();
                                headersLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        // Volley caches the reply so that a later load can be served through onCacheResponse
        // before the network answers.
        request.setShouldCache(true);

        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Returns the row ORMLite stored, or an existing matching one, from createIfNotExists. On
     * SQLException it returns null, and submitPost then stays on the screen.
     */
    private Footprint saveFootprint(Footprint footprint) {
        Dao<Footprint, Integer> footprintDao = DatabaseHelper.getInstance().getDao(Footprint.class);
        try {
            return footprintDao.createIfNotExists(footprint);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 提交发送内容
     */
    private void submitPost() {
        // Counts real photos. For example, 3 photos plus slot gives 3, and 9 photos with no slot
        // gives 9. This runs only when the list holds more than the add slot.
        if (pictures.size() > 1) {
            if (pictures.get(pictures.size() - 1).getUri().toString().equals(ADD_PIC_MARK)) {
                picturesCount = pictures.size() - 1;
            } else {
                picturesCount = pictures.size();
            }
            if (picturesCount > MAX_PICTURES) {
                picturesCount = MAX_PICTURES;
            }
        }

        int scope;
        String babiesArray = null;

        // The scope is worked out from the list. For example, in SCOPE_NONE with All checked the
        // result is SCOPE_ALL. With All unchecked and students 12 and 20 checked the result is
        // SCOPE_SOME with "12,20". With nothing checked, or with the checkbox off, it is
        // SCOPE_NONE.
        if (hasBabyCheckBox.isChecked()) {
            if (scopeMode == SCOPE_NONE && !babies.isEmpty() && babies.get(0).isCheck()) {
                scope = SCOPE_ALL;
            } else {
                scope = SCOPE_SOME;

                babiesArray = "";
                for (Baby baby : babies) {
                    if (baby.getBabyId() != 0 && baby.isCheck()) {
                        babiesArray += baby.getBabyId() + ",";
                    }
                }

                // Strips the trailing comma from "12,20,". When no id was collected the scope
                // falls back to SCOPE_NONE, while babiesArray stays an empty string rather than
                // null.
                if (babiesArray.length() != 0) {

                    babiesArray = babiesArray.substring(0, babiesArray.length() - 1);
                } else {
                    scope = SCOPE_NONE;
                }
            }
        } else {
            scope = SCOPE_NONE;
        }


        Footprint footprint = new Footprint();
        footprint.setScope(scope);
        footprint.setStudentIds(babiesArray);
        footprint.setCurrentUserId(Common.getInstance().getCurrentUserId());
        footprint.setClassId(classId);

        // A random UUID with its hyphens removed, giving 32 hex characters.
        footprint.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
        footprint.setIsSync(isSynchronized);
        footprint.setShare(isShareCheckBox.isChecked());
        footprint.setDetail(contentEdit.getText().toString());
        UsersShowResponse.Avatar avatar = new UsersShowResponse().new Avatar();
        // Reads the current user's small avatar, screen name and uuid into a fresh
        // UsersShowResponse. A current user with an avatar must therefore be set by this point.
        avatar.setSmall(Common.getInstance().getCurrentUser().getAvatar().getSmall());
        UsersShowResponse user = new UsersShowResponse();
        user.setId(Common.getInstance().getCurrentUserId());
        user.setAvatar(avatar);
        user.setScreenName(Common.getInstance().getCurrentUser().getScreenName());
        user.setUuid(Common.getInstance().getCurrentUser().getUuid());
        footprint.setUser(user);
        // Unix time in seconds, not milliseconds.
        footprint.setDateline(System.currentTimeMillis() / 1000);
        footprint.setIsUnfinished(true);

        if (picturesCount > 0) {
            ArrayList<ImageAttachment> imageAttachments = new ArrayList<ImageAttachment>();
            // The add slot is skipped. displayOrder is the 1-based list position, and because the
            // slot is last the photos get 1 through n.
            for (int i = 0; i < pictures.size(); i++) {
                if (pictures.get(i).getUri().toString().equals(ADD_PIC_MARK)) {
                    continue;
                }
                ImageAttachment imageAttachment = new ImageAttachment();
                imageAttachment.setLocalPath(pictures.get(i).getUri().toString());
                imageAttachment.setWidth(pictures.get(i).getWidth());
                imageAttachment.setHeight(pictures.get(i).getHeight());
                // The compressed file's length in bytes is narrowed to int.
                imageAttachment.setSize((int) pictures.get(i).getFile().length());
                imageAttachment.setDisplayOrder(i +1);

                imageAttachments.add(imageAttachment);
            }

            footprint.setIsAttach(1);
            footprint.setHasLocalAttachments(true);
            footprint.setLocalAttachments(imageAttachments);
        } else {
            footprint.setIsAttach(0);
        }

        footprint = saveFootprint(footprint);

        // On success the caller receives posted=true and the saved footprint, the keyboard is
        // hidden and the screen closes.
        if (footprint != null) {
            Logger.d("footprint.get_id(): " + footprint.get_id());
            Intent intent = new Intent();
            intent.putExtra("posted", true);
            intent.putExtra("footprint", footprint);
            setResult(RESULT_OK, intent);
            ViewUtils.hideKeyboard(this);
            finish();
        } else {
            Logger.d("创建动态失败");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                ViewUtils.hideKeyboard(this);
                finish();
                break;

            // The send checks run in order: empty text, the photo limit for sync, then at least
            // one checked baby. Any failed check shows a toast and skips submitPost.
            case R.id.tv_top_bar_right:
                if (contentEdit.getText().toString().length() == 0) {
                    // Empty text with at least one photo is filled with a default string resource.
                    // Empty text with only the slot is rejected.
                    if (pictures.size() > 1) {
                        contentEdit.setText(R.string.weibosdk_demo_share_image_title);
                    } else {
                        GravityToast.show(MyApplication.getInstance(), R.string.please_say_anything, Toast.LENGTH_SHORT, Gravity.CENTER);
                        break;
                    }
                }
                // pictures.size() counts the slot. For example, 3 photos plus slot is 4 and
                // passes, while 4 photos plus slot is 5 and is blocked.
                if (isSynchronized && pictures.size() > 4) {
                    Toast.makeText(this, "选择同步到成长档案时，最多只能发布三张照片", Toast.LENGTH_LONG).show();
                    break;
                }
                // hasChild stays true only when no baby is checked, and in that case the post is
                // refused.
                if (scopeMode == SCOPE_ALL) {
                    boolean hasChild = true;
                    for(int i = 0; i < babies.size(); i++) {
                        if (babies.get(i).isCheck()) {
                            hasChild = false;
                            break;
                        }
                    }
                    if (hasChild) {
                        Toast.makeText(this, "至少选中一个宝贝", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                submitPost();
                break;

            case R.id.ll_synchronization:
                // Flips the sync flag and its radio icon. The flag feeds the photo-limit check
                // above and the Footprint's isSync.
                isSynchronized = !isSynchronized;
                if (isSynchronized) {
                    synchronizationIcon.setImageResource(R.drawable.radio_btn_presshome);
                } else {
                    synchronizationIcon.setImageResource(R.drawable.radio_btn_norhome);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before the default back handling closes the screen.
        ViewUtils.hideKeyboard(this);
        super.onBackPressed();
    }

    /**
     * 弹出图片源选择框（相机或图库）
     */
    private void showPictureSourceDialog() {
        // 隐藏软键盘
        View view = getWindow().peekDecorView();
        // Uses the decor view's window token to dismiss the soft keyboard before the dialog
        // appears.
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // The item order must match the which indexes below: 0 opens the camera and 1 opens the
        // album.
        final String[] items = {getString(R.string.take_phone), getString(R.string.from_pic)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openAlbum();
                        break;
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        // The list view is styled after create() because the dialog's ListView is taken from the
        // created dialog.
        alertDialog.getListView().setDividerHeight(2);
        alertDialog.getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.red)));
        alertDialog.show();
    }

    private void openAlbum() {
        Intent intent = new Intent(this, XiangCeActivity.class);
        // 列表中还包含一个添加图片的占位项
        intent.putExtra("canSelectCount", 10 - pictures.size());
        intent.putExtra("isSetResult", true);
        startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_17);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The old capture is removed so that, on return, an existing file shows that the camera
        // wrote a new image.
        if (mTempCaptureFile.exists()) {
            mTempCaptureFile.delete();
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempCaptureUri);
        startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_18);
    }

    /**
     * Normalizes the list after photos are added. Above nine entries it trims from the end, which
     * drops the slot first. Below nine it appends a slot if the last entry is a photo. At exactly
     * nine it leaves the list as it is.
     */
    private void updatePictureGrid() {
        if (pictures.size() > MAX_PICTURES) {
            while(pictures.size() > MAX_PICTURES) {
                pictures.remove(pictures.size() - 1);
            }
        } else if (pictures.size() < MAX_PICTURES) {
            if (!pictures.get(pictures.size() - 1).getUri().toString().equals(PostClassCircleActivity.ADD_PIC_MARK)) {
                PictureInfo pictureInfo = new PictureInfo();
                pictureInfo.setUri(Uri.parse(PostClassCircleActivity.ADD_PIC_MARK));
                pictures.add(pictureInfo);
            }
        }
        pictureAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        LogUtil.error(TAG, "onActivityResult");

        // Cancelled or failed results fall through with no change to pictures.
        if (resultCode == RESULT_OK) { // 用户选择图片成功

            LogUtil.error(TAG, "resultCode == Activity.RESULT_OK");

            if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_17) {
                if (data != null) {
                    final ArrayList<Uri> pickedUris = data.getParcelableArrayListExtra("uris");
                    for (Uri uri : pickedUris) {
                        LogUtil.error(TAG, "uri: " + uri);
                    }
                    Logger.d("ProgressDialog.getInstance().show(this, R.string.progressing)");
                    // Shown here and dismissed by AddPicHandler when the worker's message arrives.
                    ProgressDialog.getInstance().show(this, R.string.is_progressing);

                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                for (Uri uri : pickedUris) {
                                    Logger.d("uri: " + uri.toString());
                                    // Compression runs off the main thread. A picture that
                                    // compresses to null, or to no file, is skipped without
                                    // notice.
                                    PictureInfo pictureInfo = PictureUtils.compressPicture(CIRCLE_DIR_NAME, uri);
                                    if (pictureInfo != null && pictureInfo.getFile() != null) {
                                        pictureInfo.setUri(Uri.fromFile(pictureInfo.getFile()));

                                        Logger.d("picUri.toString()" + pictureInfo.getUri().toString()
                                                + ", picUri.getPath(): " + pictureInfo.getUri().getPath());

                                        // Photos are inserted on the main thread through the
                                        // handler, before the trailing add slot so the slot stays
                                        // last. The grid is only refreshed later, when the
                                        // completion message that follows these posts arrives.
                                        addPicHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                pictures.add(pictures.size() - 1, pictureInfo);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                Message msg = addPicHandler.obtainMessage();
                                msg.what = MSG_FAILURE;
                                msg.sendToTarget();
                            }

                            // This message is queued whether or not the loop threw, so after a
                            // failure the handler receives MSG_FAILURE followed by MSG_SUCCESS.
                            Message msg = addPicHandler.obtainMessage();
                            msg.what = MSG_SUCCESS;
                            msg.sendToTarget();
                        }
                    }.start();
                }
            } else if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_18) {
                Logger.d("CHOOSE_PICTURE_FROM_CAMERA: mTempCaptureFile.exists(): " + mTempCaptureFile.exists());
                if (mTempCaptureFile.exists()) {

                    // The camera result is compressed on the main thread and inserted before the
                    // slot. The list is then normalized the same way as in updatePictureGrid.
                    PictureInfo pictureInfo = PictureUtils.compressPicture(CIRCLE_DIR_NAME, mTempCaptureUri);
                    if (pictureInfo == null) {
                        Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                    } else {
                        pictureInfo.setUri(Uri.fromFile(pictureInfo.getFile()));
                        pictures.add(pictures.size() - 1, pictureInfo);

                        if (pictures.size() > MAX_PICTURES) {
                            while (pictures.size() > MAX_PICTURES) {
                                pictures.remove(pictures.size() - 1);
                            }
                        } else if (pictures.size() < MAX_PICTURES) {
                            if (!pictures.get(pictures.size() - 1).getUri().toString().equals(PostClassCircleActivity.ADD_PIC_MARK)) {
                                PictureInfo picAdd = new PictureInfo();
                                picAdd.setUri(Uri.parse(PostClassCircleActivity.ADD_PIC_MARK));
                                pictures.add(picAdd);
                            }
                        }

                        Logger.d("mAdapter.notifyDataSetChanged()");
                        pictureAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_19) {
                if (data != null && data.hasExtra("uris")) {
                    ArrayList<Uri> uris = (ArrayList<Uri>) data.getSerializableExtra("uris");

                    // When the pager returns no uris every entry is cleared, and the check below
                    // puts a lone slot back.
                    if (uris.isEmpty()) {
                        pictures.clear();
                    } else {
                        // Iterates backwards so that removals don't shift entries not yet visited.
                        // The slot's uri is never among the returned ones, so it is removed here
                        // and re-added below.
                        for (int i = pictures.size() - 1; i >= 0; i--) {
                            boolean isExisting = false;
                            for (Uri uri : uris) {
                                if (pictures.get(i).getUri().equals(uri)) {
                                    isExisting = true;
                                    break;
                                }
                            }
                            if (!isExisting) {
                                pictures.remove(i);
                            }
                        }
                    }

                    // For example, keeping A and C out of A, B, C plus slot leaves 2 entries, and
                    // a fresh slot is appended.
                    if (pictures.size() < 9) {
                        PictureInfo picAdd = new PictureInfo();
                        picAdd.setUri(Uri.parse(PostClassCircleActivity.ADD_PIC_MARK));
                        pictures.add(picAdd);
                    }

                    pictureAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private static class AddPicHandler extends Handler {
        private final WeakReference<PostClassCircleActivity> activityRef;

        public AddPicHandler(PostClassCircleActivity base) {
            activityRef = new WeakReference<PostClassCircleActivity>(base);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets a finished activity be collected while messages are pending;
            // late messages are then dropped.
            PostClassCircleActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Both outcomes dismiss the progress dialog and normalize the grid, so photos
                // posted before a failure still appear.
                case MSG_SUCCESS:
                    ProgressDialog.getInstance().dismiss();
                    activity.updatePictureGrid();
                    break;
                case MSG_FAILURE:
                    ProgressDialog.getInstance().dismiss();

                    Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();

                    activity.updatePictureGrid();
                    break;
            }
        }
    }
}
