/*
 * Shows a list of classes or schools for starting a group chat and forwards the chosen one to the
 * member list screen. The "startGroupChatType" extra picks the data: 1 uses the classes from
 * getManager with the class list title, and 2 uses getSchoolList with the school list title. A
 * tapped row starts ClassMembersListActivity for a result. A result code of 1 from it is passed
 * back to this screen's caller before this screen closes.
 */
package net.pellato.android.duxue.module.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.ClassMembersListActivity;

import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.module.chat.adapter.SelectClassListAdapter;

public class SelectClassListForChatActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private int groupChatType;
    private ListView classListView;
    private SelectClassListAdapter adapter;
    private List<SchoolClass> classes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_select_class_list_for_chat);

        // Defaults to 0 when the extra is missing, which matches no case below, so classes stays
        // null and the title keeps its layout text.
        groupChatType = getIntent().getIntExtra("startGroupChatType", 0);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        classListView = (ListView) findViewById(R.id.lv_chose_class);
        switch (groupChatType) {
            case 2:
                classes = Common.getInstance().getAllClasses().getSchoolList();
                titleView.setText(getString(R.string.school_list));
                break;
            case 1:
                classes = Common.getInstance().getAllClasses().getManager();
                titleView.setText(getString(R.string.class_list));
                break;
            default:
                break;
        }
        adapter = new SelectClassListAdapter(this, groupChatType, classes);
        classListView.setAdapter(adapter);
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectClassListForChatActivity.this, ClassMembersListActivity.class);
                // Type 1 sends the row's getId as "class_id", and type 2 sends getAppId as
                // "school_id"; the type itself is passed on unchanged.
                if (groupChatType == 1) {
                    intent.putExtra("startGroupChatType", 1);
                    intent.putExtra("class_id", adapter.getSchoolClass(position).getId());
                } else if (groupChatType == 2) {
                    intent.putExtra("startGroupChatType", 2);
                    intent.putExtra("school_id", adapter.getSchoolClass(position).getAppId());
                }
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is acted on. It is relayed with this activity's own starting Intent,
        // so a chain of screens that each close on 1 unwinds back to the first one. Any other
        // result leaves this list open.
        if (resultCode == 1) {
            setResult(1, getIntent());
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            default:
                break;
        }

    }
}
