/*
 * Lets the user gather photos from the camera or a picker screen, choose an album, write a
 * description and hand the result to PostAlbumPhotoTask for background upload. The pictures list
 * backs the grid adapter and, while it holds fewer than MAX_PICTURE_COUNT entries, ends with a
 * placeholder entry whose Uri is ADD_PIC_TAG. Tapping the placeholder opens the photo source
 * dialog, and tapping a photo opens a pager. Results from the picker, camera, pager and album
 * chooser all come back through onActivityResult, which edits pictures and refreshes the grid.
 * Picked photos are compressed on a worker thread and handed back to the main thread through
 * AddPicHandler.
 */
package net.pellato.android.duxue.module.home.classalbum;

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
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.activity.XiangCeActivity;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.PictureUtils;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.ClassAlbum;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.bean.PictureInfo;
import net.pellato.android.duxue.entity.response.ApiAlbumsClassResponse;
import net.pellato.android.duxue.module.home.circle.ShowPicturesPagerActivity;
import net.pellato.android.duxue.module.home.circle.adapter.PostClassCircleGridAdapter;

public class UpLoadPhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the album chooser, whose result carries the chosen album under the "album"
     * extra.
     */
    private static final int REQUEST_CHOOSE_ALBUM = 1;

    public static final int MODE_DEFAULT = 1;
    /**
     * Caps the list size, placeholder included: trimming keeps at most this many entries, so a
     * full grid holds 15 photos and no placeholder, while 14 photos plus the placeholder also
     * reach the cap.
     */
    public static final int MAX_PICTURE_COUNT = 15;
    /**
     * Uri string of the placeholder cell; entries are told apart from photos by comparing their
     * Uri's toString() with it.
     */
    public static final String ADD_PIC_TAG = "add_pic";
    /**
     * Cache subdirectory used for the camera's temporary capture and for the compressed copies of
     * every picture.
     */
    private static final String CLASS_ALBUM_DIR = "class_album";

    /**
     * Must arrive as a positive "class_id" extra; it is copied into the uploaded entry.
     */
    private int classId;
    /**
     * Target album, taken from the launch intent or from the chooser; submit refuses to run while
     * it is null.
     */
    private ApiAlbumsClassResponse.Album album;
    /**
     * The same list instance is given to the adapter, so every change must be followed by
     * notifyDataSetChanged(); only the main thread modifies it.
     */
    private List<PictureInfo> pictures;
    private GridView gridView;
    private PostClassCircleGridAdapter adapter;
    /**
     * Fixed camera output location, reused and overwritten by each capture.
     */
    private File tempFile;
    private Uri tempUri;

    private TextView albumNameView;
    private EditText detailEdit;
    private TextView submitView;
    /**
     * Built during construction on the main thread, so runnables posted from the compression
     * thread run on the main thread.
     */
    private final Handler addPicHandler = new AddPicHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photo);

        Intent intent = getIntent();
        // The album extra is optional; without it the user must pick one before submitting.
        if(intent.hasExtra("album")
                && intent.getSerializableExtra("album") != null){
            album = (ApiAlbumsClassResponse.Album) intent.getSerializableExtra("album");
        }
        // A missing or non-positive class id is treated as a bad launch: a toast is shown and the
        // activity finishes.
        if(intent.hasExtra("class_id")
                && intent.getIntExtra("class_id", 0) > 0){
            classId = intent.getIntExtra("class_id", 0);
        } else{
            Toast.makeText(this, R.string.get_parameter_fail, Toast.LENGTH_SHORT).show();
            finish();
        }

        initViews();
        initData();
    }

    private void initViews(){

        gridView = (GridView) findViewById(R.id.gv_pictures);
        albumNameView = (TextView) findViewById(R.id.tv_album_name);
        detailEdit = (EditText) findViewById(R.id.et_detail);
        (findViewById(R.id.ll_photo_album)).setOnClickListener(this);
        (findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        submitView = (TextView) findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The placeholder cell starts adding photos instead of previewing.
                if (pictures.get(position).getUri().toString().equals(ADD_PIC_TAG)){
                    showPhotoSourceDialog();
                } else {
                    Intent intent = new Intent(UpLoadPhotoActivity.this, ShowPicturesPagerActivity.class);

                    // The pager gets only real photos, so the trailing placeholder is dropped;
                    // tapped positions still line up because the placeholder is always last, e.g.
                    // tapping b in [a, b, add] opens index 1 of [a, b].
                    ArrayList<Uri> uris = new ArrayList<>();
                    for(PictureInfo picture : pictures){
                        uris.add(picture.getUri());
                    }

                    if(uris.size() > 0 && uris.get(uris.size() - 1).toString().equals(ADD_PIC_TAG)){
                        uris.remove(uris.size() - 1);
                    }

                    intent.putExtra("uris", uris);
                    intent.putExtra("current_index", position);

                    // The pager's result (REQUEST_CODE_19) carries the photos that are left, and
                    // pictures is pruned to match them.
                    startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_19);
                }
            }
        });
    }

    /**
     * Seeds pictures with just the placeholder when no list exists yet, so an empty grid shows one
     * add cell.
     */
    private void initData(){

        tempFile = FileUtils.getCacheFileInDir(CLASS_ALBUM_DIR, "tempCapture.jpg");
        tempUri = Uri.fromFile(tempFile);

        if(pictures == null){
            pictures = new ArrayList<>();
            PictureInfo uriBean = new PictureInfo();
            uriBean.setUri(Uri.parse(ADD_PIC_TAG));
            pictures.add(uriBean);
        }

        adapter = new PostClassCircleGridAdapter(this, pictures);
        gridView.setAdapter(adapter);

        if(album != null){
            albumNameView.setText(album.getTitle());
        }
    }

    private void showPhotoSourceDialog(){
        // The keyboard is hidden first so it does not cover the dialog's choices.
        View currentFocus = getWindow().peekDecorView();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        final String[] appearItems = { getString(R.string.take_phone), getString(R.string.from_pic) };
        AlertDialog.Builder builder = new AlertDialog.Builder(UpLoadPhotoActivity.this);
        builder.setTitle(R.string.hint)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setItems(appearItems,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The indices follow the order of appearItems: 0 is the camera, 1
                                // is the picker.
                                switch (which) {
                                    case 0:
                                        takePhoto();
                                        break;
                                    case 1:
                                        openAlbumPicker();
                                        break;
                                }
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.getListView().setDividerHeight(2);
        alertDialog.getListView().setDivider(
                new ColorDrawable(getResources().getColor(R.color.red)));
        alertDialog.show();
    }

    private void openAlbumPicker(){
        Intent intent = new Intent(this, XiangCeActivity.class);
        // The allowed count is the remaining room; pictures.size() includes the placeholder, hence
        // the + 1. Example: 3 photos plus the placeholder give 15 + 1 - 4 = 12 more.
        intent.putExtra("canSelectCount", MAX_PICTURE_COUNT + 1 - pictures.size());
        intent.putExtra("isSetResult", true);
        startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_17);
    }

    private void takePhoto(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Removing the old capture first means that, on return, tempFile.exists() shows the camera
        // wrote a new image.
        if(tempFile.exists()){
            tempFile.delete();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);// 指定拍照的照片保存地址
        startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_18);
    }

    /**
     * Restores the list's shape after additions. Over the cap, entries are cut from the end,
     * placeholder first: 14 photos + 2 new + placeholder (17) loses the placeholder and the last
     * new photo. Under the cap, with no placeholder at the end, one is appended. At exactly the
     * cap nothing changes.
     */
    private void refreshPictureGrid(){
        if (pictures.size() > MAX_PICTURE_COUNT){
            while (pictures.size() > MAX_PICTURE_COUNT){
                pictures.remove(pictures.size() - 1);
            }
        } else if (pictures.size() < MAX_PICTURE_COUNT && ! pictures.get(pictures.size() - 1).getUri().toString().equals(ADD_PIC_TAG)){
            PictureInfo uriBean = new PictureInfo();
            uriBean.setUri(Uri.parse(ADD_PIC_TAG));
            pictures.add(uriBean);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {

            // 相册选择回来
            if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_17) {
                if (data != null){

                    // Returned content Uris are compressed off the main thread while a progress
                    // dialog blocks the screen.
                    final ArrayList<Uri> uris = data.getParcelableArrayListExtra("uris");

                    ProgressDialog.getInstance().show(this, R.string.is_progressing);

                    new Thread(){

                        @Override
                        public void run() {

                            try {

                                // A picture that compresses to null or to no file is skipped
                                // without notice; an exception stops the loop and sends the -1
                                // failure message.
                                for (Uri uri : uris){
                                    PictureInfo picInfo = PictureUtils.compressPicture(CLASS_ALBUM_DIR, uri);

                                    if (picInfo != null && picInfo.getFile() != null){
                                        picInfo.setUri(Uri.fromFile(picInfo.getFile()));
                                        Logger.d("picUri.toString()" + picInfo.getUri().toString() + ", picUri.getPath(): " + picInfo.getUri().getPath());
                                        // New photos go before the trailing placeholder, added on
                                        // the main thread through the handler. The list may
                                        // briefly exceed MAX_PICTURE_COUNT until
                                        // refreshPictureGrid trims it.
                                        addPicHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                pictures.add(pictures.size() - 1, picInfo);
                                            }
                                        });
                                    }
                                }
                            }catch (Exception e){
                                Message message = addPicHandler.obtainMessage();

                                message.what = -1;
                                message.sendToTarget();

                            }
                            // The completion message is queued on the same handler after the
                            // posted runnables, so every add runs before the grid is refreshed and
                            // the dialog is dismissed.
                            Message message = addPicHandler.obtainMessage();

                            message.what = 1;
                            message.sendToTarget();
                        }
                    }.start();

                }

            } else if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_18) {
                // The camera result is compressed on the main thread; if no file was written, only
                // an error toast is shown.
                if (tempFile.exists()) {
                    PictureInfo picInfo = PictureUtils.compressPicture(CLASS_ALBUM_DIR, tempUri);
                    if (picInfo == null){
                        Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                    } else {
                        picInfo.setUri(Uri.fromFile(picInfo.getFile()));
                        // The new photo goes in front of the trailing placeholder; the trimming
                        // that follows matches refreshPictureGrid.
                        pictures.add(pictures.size() - 1, picInfo);

                        if (pictures.size() > MAX_PICTURE_COUNT){
                            while (pictures.size() > MAX_PICTURE_COUNT){
                                pictures.remove(pictures.size() - 1);
                            }
                        } else if (pictures.size() < MAX_PICTURE_COUNT && ! pictures.get(pictures.size() - 1).getUri().toString().equals(ADD_PIC_TAG)){
                            PictureInfo uriBean = new PictureInfo();
                            uriBean.setUri(Uri.parse(ADD_PIC_TAG));
                            pictures.add(uriBean);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else{
                    Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                }

            // 图片点击之后回来的
            } else if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_19) {
                if (data != null && data.hasExtra("uris")){
                    // The pager returns the Uris still kept after the user's deletions.
                    ArrayList<Uri> uris = (ArrayList<Uri>) data.getSerializableExtra("uris");

                    // 全部删掉了
                    if (uris.isEmpty()){
                        pictures.clear();

                    } else{

                        // Walking backwards keeps unvisited indices stable during removal. The
                        // placeholder is never among the returned Uris, so it is removed too, e.g.
                        // [a, b, c, add] with [a, c] returned becomes [a, c].
                        for (int i = pictures.size() - 1; i >= 0; i--){
                            boolean needRemove = true;
                            for (Uri uri : uris){
                                if (pictures.get(i).getUri().equals(uri)){
                                    needRemove = false;
                                    break;
                                }
                            }

                            if (needRemove){
                                pictures.remove(i);
                            }
                        }
                    }

                    // Re-adds the placeholder removed above whenever there is room, including
                    // after a full clear.
                    if (pictures.size() < MAX_PICTURE_COUNT){
                        PictureInfo uriBean = new PictureInfo();
                        uriBean.setUri(Uri.parse(ADD_PIC_TAG));
                        pictures.add(uriBean);
                    }

                    adapter.notifyDataSetChanged();
                }
            } else if (requestCode == REQUEST_CHOOSE_ALBUM) {
                if (data != null && data.hasExtra("album")){
                    album = (ApiAlbumsClassResponse.Album) data.getSerializableExtra("album");
                    if(album != null){
                        albumNameView.setText(album.getTitle());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.iv_top_bar_back:

                onBackPressed();
                break;

            case R.id.ll_photo_album:

                // Opens ClassAlbumActivity in choose mode; the picked album returns under
                // REQUEST_CHOOSE_ALBUM.
                Bundle args = new Bundle();
                args.putBoolean("choose", true);
                startActivityForResultWithExtras(ClassAlbumActivity.class, args, REQUEST_CHOOSE_ALBUM);
                break;

            case R.id.tv_submit:
                if (album == null){

                    Toast.makeText(this, R.string.please_choose_album_first, Toast.LENGTH_SHORT).show();
                    break;
                }

                // One entry or none means the list holds at most the placeholder, so there is
                // nothing to upload.
                if (pictures.size() <= 1){

                    Toast.makeText(this, R.string.please_choose_photo_first, Toast.LENGTH_SHORT).show();
                    break;
                }

                if(TextUtils.isEmpty(detailEdit.getText().toString())){
                    Toast.makeText(this, R.string.input_content, Toast.LENGTH_SHORT).show();
                    break;
                }

                submitView.setEnabled(false);

                // Counts real photos by leaving out a trailing placeholder, then caps at
                // MAX_PICTURE_COUNT: [a, b, add] gives 2.
                int count = 0;
                if (pictures.get(pictures.size() - 1).getUri().toString().equals(ADD_PIC_TAG)){
                    count = pictures.size() - 1;
                } else{
                    count = pictures.size();
                }

                count = count > MAX_PICTURE_COUNT ? MAX_PICTURE_COUNT : count;

                ClassAlbum classAlbum = new ClassAlbum();
                classAlbum.setUid(Common.getInstance().getCurrentUserId());
                classAlbum.setClassId(classId);
                classAlbum.setId(album.getId());
                classAlbum.setTitle(album.getTitle());
                classAlbum.setDetail(detailEdit.getText().toString());

                // A 32-character hex key without dashes; the uploading list matches cache entries
                // and upload state by it.
                classAlbum.setUuid(UUID.randomUUID().toString().replaceAll("-", ""));
                classAlbum.setShare(false);

                if (count > 0){
                    ArrayList<ImageAttachment> attachments = new ArrayList<>();
                    for (int i = 0; i < count; i++){
                        // Display order is the 1-based grid position: a and b in [a, b, add] get 1
                        // and 2.
                        if (pictures.get(i).getUri().toString().equals(ADD_PIC_TAG)){
                            continue;
                        }
                        ImageAttachment attachment = new ImageAttachment();
                        // Uris starting with "http" are sent as existing remote photos; all others
                        // are local files to upload.
                        if (pictures.get(i).getUri().toString().startsWith("http")){
                            attachment.setPhoto(pictures.get(i).getUri().toString());
                        } else{
                            attachment.setLocalPath(pictures.get(i).getUri().toString());
                        }
                        attachment.setDisplayOrder(i + 1);
                        attachments.add(attachment);
                    }
                    classAlbum.setLocalAttachments(attachments);
                }

                // The upload carries on in the background, so the screen closes at once and
                // results are not awaited here.
                PostAlbumPhotoTask task = new PostAlbumPhotoTask();
                task.upload(classAlbum);
                showToastResource(R.string.is_uploading_in_background);
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        hideSoftInput();
        super.onBackPressed();
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive;
     * messages arriving after it is collected are dropped.
     */
    private static class AddPicHandler extends Handler {
        private final WeakReference<UpLoadPhotoActivity> activityRef;

        public AddPicHandler(UpLoadPhotoActivity activity){
            this.activityRef = new WeakReference<UpLoadPhotoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            UpLoadPhotoActivity activity = activityRef.get();
            if(activity != null){
                switch (msg.what) {

                    // Failure still refreshes the grid, so photos added before the error are shown
                    // and the list shape is restored.
                    case -1:
                        ProgressDialog.getInstance().dismiss();
                        Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                        activity.refreshPictureGrid();
                        break;

                    case 1:
                        ProgressDialog.getInstance().dismiss();
                        activity.refreshPictureGrid();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
