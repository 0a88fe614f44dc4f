package net.pellato.android.duxue.module.launch.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import net.pellato.android.duxue.common.util.ThemeUtils;

/**
 * 注册：选择以家长或老师身份注册，再去选择城市、学校和班级
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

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
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_register_parent:
                intent = new Intent(this, RegisterChoseClassActivity.class);
                intent.putExtra("mode", RegisterChoseClassActivity.MODE_DEFAULT);
                startActivity(intent);
                break;
            case R.id.tv_register_teacher:
                intent = new Intent(this, RegisterChoseClassActivity.class);
                intent.putExtra("mode", RegisterChoseClassActivity.MODE_TEACHER);
                startActivity(intent);
                break;
        }
    }
}
