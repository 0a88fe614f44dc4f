/*
 * Lets the user pick parent or teacher registration, each opening RegisterChoseClassActivity in
 * the matching mode for a result. When that returns RESULT_OK with data, the school name from the
 * returned "info" and, if present, the class name from "classes" are shown in tv_register_choice.
 */
package net.pellato.android.duxue.module.launch.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.entity.response.ApiAppClassesResponse;
import net.pellato.android.duxue.entity.response.OauthAccessTokenResponse;

/**
 * 注册：选择以家长或老师身份注册，去选择城市、学校和班级，选好的学校和班级显示在这里
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult to recognise the chooser's reply.
     */
    private static final int REQUEST_CHOOSE_CLASS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_register);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_register_parent).setOnClickListener(this);
        findViewById(R.id.tv_register_teacher).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_register_parent:
                chooseClass(RegisterChoseClassActivity.MODE_DEFAULT);
                break;
            case R.id.tv_register_teacher:
                chooseClass(RegisterChoseClassActivity.MODE_TEACHER);
                break;
        }
    }

    /**
     * mode tells the chooser which flow to run; both buttons share one request code, so the result
     * handler cannot tell which was tapped.
     */
    private void chooseClass(int mode) {
        Intent intent = new Intent(this, RegisterChoseClassActivity.class);
        intent.putExtra("mode", mode);
        startActivityForResult(intent, REQUEST_CHOOSE_CLASS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave the earlier choice text as it was.
        if (requestCode == REQUEST_CHOOSE_CLASS && resultCode == RESULT_OK && data != null) {
            // An OK result must carry "info", since getSchool is called on it without a null
            // check; "classes" may be absent.
            OauthAccessTokenResponse.Info info = (OauthAccessTokenResponse.Info) data.getSerializableExtra("info");
            // Without a class only the school name shows; with one, e.g. school "S" and class "C"
            // show "S C".
            ApiAppClassesResponse.Clazz clazz = (ApiAppClassesResponse.Clazz) data.getSerializableExtra("classes");
            ((TextView) findViewById(R.id.tv_register_choice)).setText(info.getSchool().getSchoolName()
                    + (clazz == null ? "" : " " + clazz.getClassName()));
        }
    }
}
