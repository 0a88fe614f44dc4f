/*
 * Shows the current user's login name as their phone number. The back arrow closes the screen, and
 * tapping the change row opens ChangeTelephoneNextActivity, where the number is actually changed.
 */
package net.pellato.android.duxue.module.mine.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;

public class ChangeTelephoneActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_change_telephone);
        TextView textView=(TextView)findViewById(R.id.tv_telephone);
        // The login name is what is shown as the phone number; the next screen reads the same
        // value for its own label and checks.
        textView.setText(Common.getInstance().getCurrentUser().getLoginName());
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.lin_change).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_top_bar_back:
                this.finish();
                break;
            case R.id.lin_change:
                // No extras are passed; the next screen reads the current user from Common itself.
                Intent intent=new Intent(this, ChangeTelephoneNextActivity.class);
                startActivity(intent);
                break;
            default:
        }
    }
}
