/*
 * A form that creates a transfer record (name, relation, phone and a square avatar), or edits one
 * when an "info" extra is passed. The avatar comes from the camera or the gallery.
 * onActivityResult sends each result on to cropping and then to display, and sets avatarChanged.
 * On submit, onClick checks the fields in a fixed order and submitForm posts them as RequestParams
 * through FileTransferClient. MyJsonHttpResponseHandler either returns the saved record to the
 * caller under the "info" extra with RESULT_OK or shows the server's error text.
 */
package net.pellato.android.duxue.module.home.pickup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TextUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.asynchttp.FileTransferClient;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.SchoolStudentTransfers;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePickUpActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = CreatePickUpActivity.class.getSimpleName();
    private TextView titleView;
    private TextView submitView;

    private ImageView avatarView;

    private EditText nameInput;// 接送人姓名
    private EditText relationInput;// 关系
    private EditText phoneInput;// 电话号码

    private SchoolStudentTransfers transfer;

    /**
     * Camera output path; the capture intent writes the full image here and it is then cropped
     * from tempAvatarUri.
     */
    private File tempAvatarFile;// 拍照产生的临时文件
    /**
     * submitForm attaches this file as "pic" only when it exists.
     */
    private File tempCropFile; //裁剪后的头像
    private Uri tempAvatarUri;// 临时头像的 Uri
    private Uri cropOutputUri;// 裁剪输出的 Uri

    /**
     * Set true after a crop result or a loaded camera photo; while creating, submit is refused
     * until it is true.
     */
    private boolean avatarChanged = false; // 头像是否发生改变

    /**
     * True when an "info" extra was passed; it drives the edit title, the optional avatar and the
     * update URL.
     */
    private boolean editMode = false; // 是否编辑模式

    private int studentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pick_up);
        // Views must be bound before fillForm, which writes into them.
        initViews();

        if(getIntent().hasExtra("info")){
            editMode = true;
            transfer = (SchoolStudentTransfers) getIntent().getSerializableExtra("info");
            fillForm();
        }

        // 初始化需要使用的一些变量
        studentId = getIntent().getIntExtra("student_id",0);
        // Fixed names in the cache directory, so every session reuses the same two paths.
        tempAvatarFile = FileUtils.getCacheFile("tempAvatar.jpg");
        tempCropFile = FileUtils.getCacheFile("tempAvatarCut.jpg");

        // Leftovers from an earlier session are deleted; otherwise submitForm would find an
        // existing crop file and upload an image the user never chose here.
        if (tempAvatarFile.exists()) {
            tempAvatarFile.delete();
        }

        if (tempCropFile.exists()) {
            tempCropFile.delete();
        }

        tempAvatarUri = Uri.fromFile(tempAvatarFile);
        // This is the target that cropAvatar hands to Crop.
        cropOutputUri = Uri.fromFile(tempCropFile);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        findViewById(R.id.ll_set_header).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        avatarView = (ImageView)findViewById(R.id.iv_header);
        nameInput = (EditText)findViewById(R.id.et_pick_up_name);
        relationInput = (EditText)findViewById(R.id.et_relationship);
        phoneInput = (EditText) findViewById(R.id.et_phone_number);

        submitView = (TextView) findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);
    }

    private void fillForm(){
        // Only the "small" avatar URL is used; without it the view is given resource 0, so no
        // image is shown.
        if(transfer.getAvatar().get("small") != null &&
                transfer.getAvatar().get("small") != null){
            ImageUtil.loadImage(this, avatarView, (String) transfer.getAvatar().get("small"), 0);
        }else{
            avatarView.setImageResource(0);
        }

        titleView.setText(R.string.update_pick_up_people);
        nameInput.setText(transfer.getTransferName());
        phoneInput.setText(transfer.getTelephone());
        relationInput.setText(transfer.getRelation());
        submitView.setText(R.string.save);
    }

    /**
     * 处理头像
     */
    private void showAvatarPicker() {
        // The keyboard is hidden first so it does not cover the picker dialog.
        View currentView = getWindow().peekDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.update_header);
        builder.setItems(new String[]{getString(R.string.take_phone), getString(R.string.from_pic), getString(R.string.cancel)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is camera, 1 is gallery and 2 is cancel, which matches no case
                        // and just lets the dialog close.
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // With EXTRA_OUTPUT set, the photo is read back from
                                // tempAvatarUri, not from the result intent.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempAvatarUri);
                                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_18);
                                break;
                            case 1:
                                Crop.pickImage(CreatePickUpActivity.this);
                                break;
                        }
                    }
                });

        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results fall through with avatarChanged unchanged, so an earlier
        // avatar choice still counts.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.REQUEST_CODE.REQUEST_CODE_18:
                    // 临时文件保存拍照得到的图片
                    cropAvatar(tempAvatarUri);
                    break;

                case Constant.REQUEST_CODE.REQUEST_CODE_21:
                    // 直接使用原图片
                    loadCapturedAvatar();
                    break;

                // Gallery picks are cropped from the URI in the result; a null intent is ignored.
                case Crop.REQUEST_PICK:
                    // 从相册选取的图片，先裁剪
                    if (data != null) {
                        cropAvatar(data.getData());
                    }
                    break;

                case Crop.REQUEST_CROP:
                    // 裁剪输出的图片
                    if (data != null) {
                        // The crop result's output URI replaces cropOutputUri before the image is
                        // loaded.
                        cropOutputUri = Crop.getOutput(data);
                        avatarChanged = true;

                        LogUtil.error(LOG_TAG, "mTempAvatarUri.getPath(): " + cropOutputUri.getPath() +
                                ", toString(): " + cropOutputUri.toString());

                        // Memory and disk caching are both skipped because the crop file path is
                        // reused, and a cached load could show the previous crop.
                        Glide.with(this).load(cropOutputUri.toString())
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .dontAnimate()
                                .placeholder(R.color.light_light_gray)
                                .into(avatarView);
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载拍照得到的头像（直接使用原图）
     */
    private void loadCapturedAvatar() {
        // A missing file means the camera wrote nothing, so avatarChanged is reset and a failure
        // toast appears.
        if (tempAvatarFile.exists()) {
            avatarChanged = true;

            LogUtil.error(LOG_TAG, "mTempAvatarUri.getPath(): " + tempAvatarUri.getPath() +
                    ", toString(): " + tempAvatarUri.toString() + ", mTempAvatarFile.getPath(): " +
                    tempAvatarFile.getPath() + ", getAbsolutePath()" + tempAvatarFile.getAbsolutePath());

            ImageUtil.loadImage(this, avatarView, tempAvatarUri.toString(), R.color.light_light_gray, false);
        } else {
            avatarChanged = false;
            Toast.makeText(this, R.string.get_pic_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 裁剪图片
     */
    private void cropAvatar(Uri source) {
        // asSquare fixes a 1:1 crop; the result returns through onActivityResult as
        // Crop.REQUEST_CROP.
        Crop.of(source, cropOutputUri).asSquare().start(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;

            // The checks stop at the first failure, showing one toast and never reaching
            // submitForm.
            case R.id.tv_submit:
                // 只有新建时，才验证头像是否设置
                if(!editMode && !avatarChanged){
                    this.showToastResource(R.string.please_choose_header);
                    break;
                }

                if(nameInput.getText().toString().equals("")){
                    this.showToastResource(R.string.please_input_pick_up_name);
                    break;
                }

                if(relationInput.getText().toString().equals("")){
                    this.showToastResource(R.string.please_input_the_relationship_of_student);
                    break;
                }

                if (phoneInput.getText().toString().equals("")) {
                    this.showToastResource(R.string.please_input_pick_up_phone_num);
                    break;
                }

                // A non-empty phone must also pass TextUtil.isPhoneNumber before anything is sent.
                if (!TextUtil.isPhoneNumber(phoneInput.getText().toString())) {
                    this.showToastResource(R.string.please_input_real_phone);
                    break;
                }

                submitForm();
                break;

            case R.id.ll_set_header:
                showAvatarPicker();
                break;

            default:
                break;
       }
    }

    private void submitForm(){
        RequestParams params = new RequestParams();
        // The class id comes from the Common singleton; transfer_id is added only when editing.
        params.put("transfer_name",nameInput.getText().toString());
        params.put("transfer_relate",relationInput.getText().toString());
        params.put("telephone", phoneInput.getText().toString());
        params.put("student_id",studentId);
        params.put("class_id", Common.getInstance().getCurrentClassId());
        if(editMode){
            params.put("transfer_id", transfer.getId());
        }

        // When the crop file is absent, as in an edit without a new avatar, no "pic" part is sent.
        // A FileNotFoundException is only printed, and the request still goes out without the
        // image.
        if(tempCropFile.exists()){
            try {
                params.put("pic", tempCropFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        String url;
        if(editMode){
            // Edits go to an indexed URL built from the record id; new records go to save.json.
            url = RequestUtil.buildIndexedUrl("api/transfer/student_transfer/", new int[]{transfer.getId()});
            FileTransferClient.getClient().post(url, params, new MyJsonHttpResponseHandler());

        }else{
            url = RequestUtil.buildUrl("api/transfer/student_transfer/save.json");
            FileTransferClient.getClient().post(url, params, new MyJsonHttpResponseHandler());
        }
    }

    /**
     * One handler type serves both create and edit posts.
     */
    public class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
        @Override
        public void onStart() {
            ProgressDialog.getInstance().show(CreatePickUpActivity.this, R.string.wait_for_submit);
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Logger.d(response.toString());
            ProgressDialog.getInstance().dismiss();

            // Success is judged by the response body, not the HTTP status: a
            // "schoolStudentTransfer" object is returned to the caller, and an "error" object
            // shows its message. A body with neither key closes the dialog and keeps the form open
            // with no message.
            if(response.has("schoolStudentTransfer")){
                try {
                    JSONObject jsonTransfers = response.getJSONObject("schoolStudentTransfer");

                    // JsonUtil maps the JSON text to a SchoolStudentTransfers by class name, and
                    // the result goes back as the "info" extra with RESULT_OK.
                    SchoolStudentTransfers studentTransfers = (SchoolStudentTransfers) new JsonUtil().parseObject(jsonTransfers.toString(),
                            SchoolStudentTransfers.class.getName());
                    // 返回给上个 Activity
                    Intent data = new Intent();
                    data.putExtra("info", studentTransfers);
                    setResult(RESULT_OK, data);

                    CreatePickUpActivity.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(response.has("error")){
                try {
                    JSONObject jsonObj = response.getJSONObject("error");

                    // Uses the nested "error" string when present, otherwise a generic internet
                    // error message.
                    if(jsonObj.has("error")){
                        CreatePickUpActivity.this.showToastText(jsonObj.getString("error"));
                    }else{
                        CreatePickUpActivity.this.showToastResource(R.string.internet_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onRetry(int retryNo) {
            LogUtil.error(LOG_TAG, "onRetry");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
            LogUtil.error(LOG_TAG, "onFailure: " + statusCode + ", response: " + response);

            ProgressDialog.getInstance().dismiss();
            // The toast uses the application context and appends the raw response text after
            // update_fail.
            GravityToast.show(MyApplication.getInstance(), getString(R.string.update_fail) + "," + response,
                        Toast.LENGTH_SHORT, Gravity.CENTER);
        }

        @Override
        public void onFinish() {
            // The dialog is also dismissed here, so it closes whichever result callback ran.
            ProgressDialog.getInstance().dismiss();
            LogUtil.error(LOG_TAG, "onFinish");
        }
    }
}
