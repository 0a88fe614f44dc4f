/*
 * Entry screen for starting a group chat. Its two rows open SelectClassListForChatActivity with
 * "startGroupChatType" set to 2 for a school group or 1 for a class group. Both are started for a
 * result, and when the chain of screens after it returns result code 1, this screen closes too.
 */
package net.pellato.android.duxue.module.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvenia.russula.R;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.BaseActivity;

public class StartGroupChatActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_start_group_chat);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.lin_create_school_group_chat).setOnClickListener(this);
        findViewById(R.id.lin_create_class_group_chat).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.lin_create_school_group_chat:
                Intent intent = new Intent(this, SelectClassListForChatActivity.class);
                intent.putExtra("startGroupChatType", 2);
                // Request code 1 is not checked in onActivityResult; only the result code decides
                // whether this screen closes.
                startActivityForResult(intent, 1);
                break;
            case R.id.lin_create_class_group_chat:
                Intent intentClass = new Intent(this, SelectClassListForChatActivity.class);
                intentClass.putExtra("startGroupChatType", 1);
                startActivityForResult(intentClass, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            finish();
        }
    }
}
