/*
 * Lets the signed-in user edit their profile and avatar, then posts the changes to the server.
 * Fields are prefilled from Common's current user. An avatar goes through showAvatarDialog, then
 * the camera (REQUEST_CODE_18) or Crop.pickImage, then onActivityResult and cropImage, and the
 * cropped file lands in tempAvatarCatFile. save checks isInfoChanged, then fillContact, then
 * uploadUserInfo, which sends a multipart POST to api/users/me.json. On a valid reply it replaces
 * Common's current user, updates the matching Contact rows in the local database, and finishes the
 * activity.
 */
package com.renvenia.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.asynchttp.FileTransferClient;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.response.UsersUpdateResponse;
import net.pellato.android.duxue.module.mine.userinfo.ChangePasswordActivity;
import net.pellato.android.duxue.module.mine.userinfo.ChangeTelephoneActivity;

import org.apache.http.Header;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag passed to every LogUtil and Logger call in this class.
     */
    private static final String TAG = PersonInfoActivity.class.getSimpleName();

    private TextView emailTextView;

    private EditText phoneEditText;

    private EditText nameEditText;

    private EditText signEditText;

    private Button saveButton;

    /**
     * Filled by fillContact just before upload; uploadUserInfo takes sign and email from here but
     * reads realname straight from the name field.
     */
    private Contact contactInfo = new Contact();

    /**
     * Set to true only when a crop result arrives, so isInfoChanged reports a change even when
     * every text field still matches the stored user.
     */
    private boolean avatarChanged = false;

    /**
     * tempAvatarFile receives the camera capture; tempAvatarCatFile is the crop destination, and
     * whether it exists on disk decides if uploadUserInfo attaches a "pic" part.
     */
    private File tempAvatarCatFile, tempAvatarFile;
    /**
     * Built from the two cache files in onCreate; cropAvatarUri is later replaced by the URI Crop
     * reports in its result.
     */
    private Uri cropAvatarUri, tempAvatarUri;

    /**
     * Stays empty unless the current user has a non-empty small avatar URL, and is then passed to
     * ImageUtil.loadImage with the df_avatar drawable.
     */
    private String avatarUrl = "";

    private ImageView headImageView;

    private Context context;

    protected Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be applied before setContentView so the inflated layout resolves the
        // themed attributes.
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_person_info);
        context = this;
        initTopBar();
        initViews();
        // Both files are deleted on every open, so a cropped image left from an earlier visit
        // cannot be attached, because uploadUserInfo checks only that the file exists.
        tempAvatarFile = FileUtils.getCacheFile("tempAvatar.jpg");
        tempAvatarCatFile = FileUtils.getCacheFile("tempAvatarCat.jpg");
        if (tempAvatarFile.exists()) {
            tempAvatarFile.delete();
        }
        if (tempAvatarCatFile.exists()) {
            tempAvatarCatFile.delete();
        }
        // Uri.fromFile does not need the file to exist, so the URIs can point at the deleted paths
        // and be filled later by the camera or crop.
        tempAvatarUri = Uri.fromFile(tempAvatarFile);
        cropAvatarUri = Uri.fromFile(tempAvatarCatFile);
    }

    public void initViews() {
        // avatarUrl is replaced only when the user, their avatar and a non-empty small URL are all
        // present.
        if (Common.getInstance().getCurrentUser() != null && Common.getInstance().getCurrentUser().getAvatar() != null
               && !TextUtils.isEmpty(Common.getInstance().getCurrentUser().getAvatar().getSmall())) {
            avatarUrl = Common.getInstance().getCurrentUser().getAvatar().getSmall();
        }
        TextView textView = (TextView) findViewById(R.id.countName);
        textView.setText(Common.getInstance().getCurrentUser().getLoginName());

        // Tapping the header row opens the avatar source dialog, while tapping the image itself
        // opens the full-size viewer.
        RelativeLayout headContainer = (RelativeLayout) findViewById(R.id.headcontainer);
        headContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarDialog();
            }
        });
        headImageView = (ImageView) findViewById(R.id.head);
        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowWebImageActivity.class);
                String url = "";
                // If the user, the avatar or the large URL is null, an empty string is sent as the
                // "image" extra.
                if (Common.getInstance().getCurrentUser() == null
                        || Common.getInstance().getCurrentUser().getAvatar() == null
                        || Common.getInstance().getCurrentUser().getAvatar().getLarge() == null) {
                    url = "";
                } else {
                    url = Common.getInstance().getCurrentUser().getAvatar().getLarge();
                }
                intent.putExtra("image", url);
                startActivity(intent);
            }
        });
        ImageUtil.loadImage(this, headImageView, avatarUrl, R.drawable.df_avatar);
        nameEditText = (EditText) findViewById(R.id.teacherName);
        emailTextView = (TextView) findViewById(R.id.teacherEmail);
        signEditText = (EditText) findViewById(R.id.teacherSign);
        phoneEditText = (EditText) findViewById(R.id.et_teacher_phone);

        nameEditText.setText(Common.getInstance().getCurrentUser().getRealName());
        signEditText.setText(Common.getInstance().getCurrentUser().getSign());
        // The phone field is prefilled from the login name, and isInfoChanged does not compare it,
        // so editing only this field does not let save proceed.
        phoneEditText.setText(Common.getInstance().getCurrentUser().getLoginName());
        emailTextView.setText(Common.getInstance().getCurrentUser().getEmail());

        // Both this button and the top bar's tv_top_bar_save lead to save().
        saveButton = (Button) findViewById(R.id.savebtn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // These two rows are handled by the activity's own onClick switch.
        findViewById(R.id.rl_change_password).setOnClickListener(this);
        findViewById(R.id.rl_change_telephone).setOnClickListener(this);
    }

    /**
     * Uploads only when isInfoChanged finds a difference; otherwise it shows a toast and sends
     * nothing.
     */
    public void save() {
        if (isInfoChanged()) {
            fillContact();
        } else {
            Toast.makeText(context, R.string.you_do_not_change_anything, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the form values into contactInfo under the current user id, then starts the upload;
     * the telephone is stored here but not sent as a request parameter.
     */
    public void fillContact() {
        contactInfo.setId(Common.getInstance().getCurrentUserId());
        contactInfo.setScreenName(nameEditText.getText().toString());
        contactInfo.setSign(signEditText.getText().toString());
        contactInfo.setEmail(emailTextView.getText().toString());
        contactInfo.setTelephone(phoneEditText.getText().toString());
        uploadUserInfo();
    }

    /**
     * True if the name, email or sign text differs from the stored user; otherwise it falls back
     * to avatarChanged. For example, with all three texts equal and one crop done, it returns
     * true. String.equals(null) is false, so a null stored field always counts as changed.
     */
    public boolean isInfoChanged() {
        return (
                !nameEditText.getText().toString().equals(Common.getInstance().getCurrentUser().getRealName())
                        || !emailTextView.getText().toString().equals(Common.getInstance().getCurrentUser().getEmail())
                        || !signEditText.getText().toString().equals(Common.getInstance().getCurrentUser().getSign())
        ) ? true : avatarChanged;
    }

    /**
     * 提交个人信息修改
     */
    public void uploadUserInfo() {
        // RequestParams carries the text fields and, when present, the file, which makes the
        // upload multipart.
        RequestParams params = new RequestParams();
        params.put("sign",contactInfo.getSign());
        params.put("email",contactInfo.getEmail());
        params.put("realname",nameEditText.getText().toString());
        // The crop file exists only if something wrote it after onCreate deleted it.
        if (tempAvatarCatFile.exists()) {
            try {
                // put(File) declares FileNotFoundException; on that exception the error is logged
                // and the request goes out without the picture.
                params.put("pic",tempAvatarCatFile);
            } catch (FileNotFoundException e) {
                LogUtil.error(TAG, "uploadAttach: FileNotFoundException:", e);
            }
        }

        Logger.d(TAG + ": " + params);
        // FileTransferClient posts to the configured base URL; onStart shows the progress dialog
        // and onFinish dismisses it.
        FileTransferClient.getClient().post(AppConfig.getInstance().getBaseUrl() + "api/users/me.json",
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        LogUtil.error(TAG, "onSuccess: " + statusCode + ", response: " + response.toString());
                        // The reply counts as success only if it parses, carries no error and
                        // includes a user; any other reply falls through to the failure toast.
                        UsersUpdateResponse usersUpdateResponse = (UsersUpdateResponse)new JsonUtil().parseObject(response.toString(), UsersUpdateResponse.class.getName());
                        LogUtil.error(TAG, "usersUpdateResponse != null: " + (usersUpdateResponse != null));
                        if (usersUpdateResponse != null) {
                            LogUtil.error(TAG, "usersUpdateResponse.getError() == null: " + (usersUpdateResponse.getError() == null)
                                    + ", usersUpdateResponse.getUser() != null: " + ((usersUpdateResponse.getUser() == null ? false: true)));
                        }
                        if (usersUpdateResponse != null && usersUpdateResponse.getError() == null && usersUpdateResponse.getUser() != null) {
                            Contact contact = usersUpdateResponse.getUser();
                            //另存到当前用户；
                            Common.getInstance().setCurrentUser(contact);

                            try {
                                //更新本地用户列表
                                Dao<Contact, ?> daoContact = DatabaseHelper.getInstance().getDao(Contact.class);
                                List<Contact> contactList = daoContact.queryBuilder().where()
                                        .eq("contact_id", contact.getId()).and()
                                        .eq("current_user_id", Common.getInstance().getCurrentUserId())
                                        .query();
                                for (Contact contactOld: contactList) {
                                    contactOld.setAvatar(contact.getAvatar());
                                    contactOld.setTelephone(contact.getTelephone());
                                    contactOld.setRealName(contact.getRealName());
                                    contactOld.setEmail(contact.getEmail());
                                    contactOld.setSign(contact.getSign());

                                    daoContact.update(contactOld);
                                }
                            } catch (Exception e) {
                            }

                            // The application context is used for the toast because the activity
                            // finishes right after.
                            Toast.makeText(MyApplication.getInstance(), R.string.user_message_update_success, Toast.LENGTH_SHORT).show();
                            PersonInfoActivity.this.finish();
                        } else {
                            Toast.makeText(MyApplication.getInstance(), R.string.user_message_update_fail, Toast.LENGTH_SHORT).show();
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
                        // onFinish runs after both success and failure, so the dialog is dismissed
                        // either way.
                        ProgressDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onStart() {
                        LogUtil.error(TAG, "onStart");
                        ProgressDialog.getInstance().show(PersonInfoActivity.this, R.string.wait_for_submit);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // Retries are only logged; the progress dialog stays up.
                        LogUtil.error(TAG, "onRetry");
                    }
                });
    }




    /**
     * Back and save in the top bar both go through onClick.
     */
    private void initTopBar() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_top_bar_save).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.error(TAG, "onActivityResult: " + "requestCode" + requestCode + ", resultCode: " + resultCode + "data != null: " + (data != null));

        // Cancelled or failed results are ignored, so avatarChanged and the preview stay as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A gallery pick returns the image URI in data, which is then sent to the cropper.
                case Crop.REQUEST_PICK: {
                    if (data != null) {
                        cropImage(data.getData());
                    }
                    break;
                }
                case Crop.REQUEST_CROP: {
                    if (data != null) {
                        // Takes the output URI from the crop result and marks the avatar as
                        // changed. Glide skips its disk and memory caches because each crop reuses
                        // the same file path, so a cached bitmap could show the previous image.
                        cropAvatarUri = Crop.getOutput(data);
                        avatarChanged = true;
                        LogUtil.error(TAG, "mTempAvatarUri.getPath(): " + cropAvatarUri.getPath() + ", toString(): " + cropAvatarUri.toString());
                        Glide.with(this).load(cropAvatarUri.toString()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate().placeholder(R.color.light_light_gray).into(headImageView);
                    }
                    break;
                }
                // 拍照返回
                case Constant.REQUEST_CODE.REQUEST_CODE_18: {
                    // The camera wrote to tempAvatarUri through EXTRA_OUTPUT, so data is not read
                    // here and the crop starts from that file.
                    cropImage(tempAvatarUri);
                    break;
                }

            }
        }
    }

    private void cropImage(Uri imageUri) {
        // Starts a square crop from the source into cropAvatarUri; the result comes back under
        // Crop.REQUEST_CROP.
        Crop.of(imageUri, cropAvatarUri).asSquare().start(this);
    }

    private void showAvatarDialog() {
        // The soft keyboard is hidden before the dialog opens, using the window token of the decor
        // view.
        View decorView = getWindow().peekDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(decorView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置对话框标题
        builder.setTitle(R.string.update_header);

        String cancelMark = getString(R.string.cancel);
        String takePhoto = getString(R.string.take_phone);
        String pickFromLibrary = getString(R.string.from_pic);

        // The item index sets the action: 0 is the camera and 1 is the gallery. Index 2 (cancel)
        // matches no case, so the dialog just closes.
        builder.setItems(new String[]{takePhoto, pickFromLibrary, cancelMark},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case 0: {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // EXTRA_OUTPUT makes the camera save the full image into
                                // tempAvatarFile.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempAvatarUri);
                                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_18);
                                break;
                            }
                            case 1: {
                                // The picker's result arrives in onActivityResult as
                                // Crop.REQUEST_PICK.
                                Crop.pickImage(PersonInfoActivity.this);
                                break;
                            }
                        }
                    }
                }
        );
        builder.create().show();
	}

    @Override
    public void onClick(View v) {
        // Handles the ids registered in initTopBar and initViews.
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_save:
                save();
                break;
            case R.id.rl_change_telephone:
                startActivity(new Intent(this, ChangeTelephoneActivity.class));
                break;
            case R.id.rl_change_password:
                Intent intent = new Intent(this, ChangePasswordActivity.class);
                // ChangePasswordActivity receives its mode as the enum's string form, CHANGE.
                intent.putExtra("mode", ChangePasswordActivity.Mode.CHANGE.toString());
                startActivity(intent);
                break;
        }
    }
}
