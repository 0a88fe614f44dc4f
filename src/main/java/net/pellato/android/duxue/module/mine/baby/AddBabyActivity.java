/*
 * Adds a new baby or, when started with a serialized Baby under the "baby" extra, edits that baby.
 * The form's labels hold the chosen sex, birthday and relation, and a separate field keeps the
 * birthday in seconds. The avatar goes through a chain of activity results: camera capture or
 * gallery pick, then a square crop written to a cache file, which is previewed and uploaded with
 * the form if it exists at submit. Submit checks name, relation and sex, then posts to the save
 * URL or a per-baby URL. On a response carrying a baby, it returns that baby to the caller with
 * RESULT_OK and finishes.
 */
package net.pellato.android.duxue.module.mine.baby;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.view.date.DatePicker;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.asynchttp.FileTransferClient;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse.Baby;
import net.pellato.android.duxue.entity.response.ApiBabySaveResponse;
import net.pellato.android.duxue.module.mine.baby.adapter.ChooseRelationAdapter;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddBabyActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = AddBabyActivity.class.getSimpleName();

    private TextView sexText, birthdayText, relationText, titleText, submitText;
    private EditText nameEdit;
    /**
     * Seconds since the epoch, matching the server's birthdate; it stays 0 until a birthday is
     * loaded or picked.
     */
    private long birthdaySeconds;

    /**
     * Non-null only in edit mode; it switches the title, the submit text, the prefilled fields,
     * the URL and the success message.
     */
    private Baby baby;

    /**
     * File URI of tempAvatarFile. The camera writes the full image there, and the same URI is then
     * the crop source.
     */
    private Uri cropUri;
    private ImageView headerImage;
    /**
     * tempAvatarFile holds a raw camera capture and tempAvatarCatFile holds the cropped square
     * that submit uploads.
     */
    private File tempAvatarFile, tempAvatarCatFile;
    private boolean hasCroppedAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_baby);

        Intent intent = getIntent();
        // Without the extra, baby stays null and the screen runs in add mode.
        if(intent.hasExtra("baby")){
            baby = (Baby) intent.getSerializableExtra("baby");
        }

        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.ll_header).setOnClickListener(this);
        findViewById(R.id.ll_choose_sex).setOnClickListener(this);
        findViewById(R.id.ll_chose_birthday).setOnClickListener(this);
        findViewById(R.id.ll_choose_relation).setOnClickListener(this);

        submitText = (TextView) findViewById(R.id.tv_submit);
        submitText.setOnClickListener(this);
        headerImage = (ImageView) findViewById(R.id.iv_header);

        nameEdit = (EditText) findViewById(R.id.et_name);
        sexText = (TextView) findViewById(R.id.tv_sex);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        relationText = (TextView) findViewById(R.id.tv_relationship);
        titleText = (TextView) findViewById(R.id.tv_top_bar_title);

        // Both files are deleted at start because submit uploads the crop file whenever it exists,
        // so a crop left by an earlier run would otherwise be sent.
        tempAvatarFile = FileUtils.getCacheFile("tempAvatar.jpg");
        tempAvatarCatFile = FileUtils.getCacheFile("tempAvatarCat.jpg");
        if(tempAvatarFile.exists()){
            tempAvatarFile.delete();
        }
        if(tempAvatarCatFile.exists()){
            tempAvatarCatFile.delete();
        }

        cropUri = Uri.fromFile(tempAvatarFile);

        // Edit mode expects the passed baby to have a non-null avatar and gender, as both are read
        // without checks.
        if(null != baby){
            titleText.setText(getString(R.string.update_baby_info));
            submitText.setText(getString(R.string.save));

            nameEdit.setText(baby.getBabyName());
            ImageUtil.loadImage(this, headerImage, baby.getAvatar().getSmall(), R.drawable.df_avatar);
            String gender = this.getString(R.string.info_male);
            // Only "F" shows female; any other gender value shows male.
            if(baby.getGender().equals("F")){
                gender = this.getString(R.string.info_female);
            }
            sexText.setText(gender);

            // A birthdate of 0 means none: the label stays empty, birthdaySeconds stays 0 and the
            // birthday is left out on submit.
            if(baby.getBirthdate() == 0){
                birthdayText.setText("");
            }else{
                birthdayText.setText(TimeUtil.formatDateOnly(baby.getBirthdate() * 1000l));
                birthdaySeconds = baby.getBirthdate();
            }
            relationText.setText(baby.getRelativeName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            case R.id.ll_header:
                // 选择头像
                showHeaderDialog();
                break;
            case R.id.ll_choose_sex:
                // 选择性别
                showSexDialog();
                break;
            case R.id.ll_chose_birthday:
                // 选择生日
                showBirthdayDialog();
                break;
            case R.id.ll_choose_relation:
                // 选择关系
                showRelationDialog();
                break;
            case R.id.tv_submit:
                // The checks run in this order and the first empty field shows its message and
                // stops the submit. Only an exactly empty string fails, so a name of spaces
                // passes.
                if(nameEdit.getText().toString().equals("")){
                    showToastResource(R.string.please_input_baby_name);
                    break;
                }
                if(relationText.getText().toString().equals("")){
                    showToastResource(R.string.please_choose_baby_relation);
                    break;
                }
                if(sexText.getText().toString().equals("")){
                    showToastResource(R.string.please_choose_sex);
                    break;
                }
                // 提交信息添加宝宝
                RequestParams params = new RequestParams();
                params.put("baby_name", nameEdit.getText().toString());
                // The label is mapped back to a code: the male label gives "M" and any other text
                // gives "F". An empty label was already rejected above.
                params.put("gender", sexText.getText().toString().equals(getString(R.string.info_male)) ? "M" : "F");
                params.put("relative_name", relationText.getText().toString());

                // birthdaySeconds is in seconds, because the date dialog divides by 1000. It is
                // sent only while the birthday label is non-empty.
                if(!birthdayText.getText().toString().equals("")){
                    params.put("birthday", birthdaySeconds);
                }

                // The crop file exists only after a crop finished during this screen's life, since
                // initViews deleted it.
                if(tempAvatarCatFile.exists()){
                    try {
                        params.put("pic", tempAvatarCatFile);
                    } catch (FileNotFoundException e) {
                        LogUtil.error(TAG, "uploadAttach: FileNotFoundException:", e);
                    }
                }

                Logger.d(TAG + ": " + params, new Object[0]);

                // Add mode posts to api/baby/save.json; edit mode posts to api/baby/<babyId>.json.
                String url = AppConfig.getInstance().getBaseUrl() + "api/baby/save.json";
                if(null != baby){
                    url = AppConfig.getInstance().getBaseUrl() + "api/baby/" + baby.getBabyId() +".json";
                }

                // onStart shows the shared progress dialog and onFinish dismisses it, so the
                // dialog spans the whole request.
                FileTransferClient.getClient().post(url, params,new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject responseObj) {
                        LogUtil.error(TAG, "onSuccess: " + statusCode + ", response: " + responseObj.toString());
                        ApiBabySaveResponse response = new JsonUtil<ApiBabySaveResponse>().parseObject(responseObj.toString(), ApiBabySaveResponse.class.getName());

                        // Success needs a baby in the parsed response; any other result, including
                        // a parse that yields null, shows the add-fail message and keeps the
                        // screen open.
                        if(response != null && response.getBaby() != null){
                            if(null != baby){
                                showToastResource(R.string.update_success);
                            }else{
                                showToastResource(R.string.add_success);
                            }

                            Intent intent = new Intent();
                            // The saved baby from the server, not the form values, is handed back
                            // to the caller under the same "baby" key.
                            intent.putExtra("baby", response.getBaby());
                            setResult(Activity.RESULT_OK, intent);

                            finish();
                        }else{
                            showToastResource(R.string.add_fail);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                        LogUtil.error(TAG, "onFailure: " + statusCode + ", response: " + response);
                        // The toast uses the application instance rather than this activity as its
                        // context.
                        Toast.makeText(MyApplication.getInstance(), R.string.user_message_update_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        LogUtil.error(TAG, "onFinish");
                        ProgressDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onStart() {
                        LogUtil.error(TAG, "onStart");
                        ProgressDialog.getInstance().show(AddBabyActivity.this, R.string.wait_for_submit);
                    }
                    @Override
                    public void onRetry(int retryNo) {
                        LogUtil.error(TAG, "onRetry");
                    }
                });
                break;
        }
    }

    private void showSexDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.please_choose_sex);
        String[] sexStrArray = getResources().getStringArray(R.array.sex);
        builder.setItems(sexStrArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Logger.d(TAG + "which:" + which, new Object[0]);
                // Indexes 0 and 1 follow the order of R.array.sex; any other index leaves the
                // label unchanged.
                switch (which) {
                    case 0:
                        sexText.setText(R.string.info_male);
                        break;
                    case 1:
                        sexText.setText(R.string.info_female);
                        break;
                }
            }
        });
        builder.create().show();
    }

    private void showRelationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_relation, null);

        builder.setTitle(R.string.baby_call);
        builder.setView(view);

        final EditText otherEdit = (EditText) view.findViewById(R.id.et_other);
        // The field starts with the current relation. OK copies the field back to the label, and
        // cancel leaves the label as it was.
        otherEdit.setText(relationText.getText().toString());
        GridView gridView = (GridView) view.findViewById(R.id.gv);
        gridView.setAdapter(new ChooseRelationAdapter(this, otherEdit));

        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                relationText.setText(otherEdit.getText().toString());
            }
        });
        builder.create().show();
    }

    private void showBirthdayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_date_picker, null);

        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.dp_all);

        builder.setTitle(R.string.choose_birthday);
        builder.setView(view);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Calendar calendar = datePicker.getmCalendar();
                birthdayText.setText(datePicker.getDate());
                // Integer division drops the milliseconds: 1,500,999 ms becomes 1,500 s.
                birthdaySeconds = calendar.getTimeInMillis()/1000;
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void showHeaderDialog() {
        getCacheFileSafe();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.update_header);

        String[] pickItems = new String[3];
        pickItems[0] = getString(R.string.take_phone);
        pickItems[1] = getString(R.string.from_pic);
        pickItems[2] = getString(R.string.cancel);

        builder.setItems(pickItems, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent intentPhone = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intentPhone.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
                        // The camera writes the image to cropUri, and its result comes back under
                        // REQUEST_CODE_18, where it is sent to cropping.
                        startActivityForResult(intentPhone, Constant.REQUEST_CODE.REQUEST_CODE_18);
                        break;
                    case 1:
                        // The picked image comes back under Crop.REQUEST_PICK with its URI in the
                        // result data.
                        Crop.pickImage(AddBabyActivity.this);
                        break;
                    default:
                        // cancel
                }
            }
        });
        builder.create().show();
    }

    private void cropImage(Uri imageUri) {
        // crop
        File outputFile = tempAvatarCatFile;
        // Every crop writes a square image to tempAvatarCatFile and reports back under
        // Crop.REQUEST_CROP.
        Crop.of(imageUri, Uri.fromFile(outputFile)).asSquare().start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //  裁剪头像
            case Crop.REQUEST_CROP:
                if (resultCode == RESULT_OK && data != null) {
                    hasCroppedAvatar = true;
                    // The preview loads the cropped file through a file URL, with a gray color as
                    // placeholder.
                    ImageUtil.loadImage(this, headerImage, "file://" + tempAvatarCatFile.getAbsolutePath(), R.color.light_light_gray, false);
                }

                break;
            case Crop.REQUEST_PICK:
                // Here only non-null data is checked before cropping the returned URI.
                if (data != null) {
                    //返回的图片Uri,再进行裁剪
                    cropImage(data.getData());
                }

                break;
            case Constant.REQUEST_CODE.REQUEST_CODE_18:
                if (resultCode == RESULT_OK) {
                    cropImage(cropUri);
                }

                break;
            default:
                break;
        }
        // The superclass is called after this activity's own handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
