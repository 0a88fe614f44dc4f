/*
 * Shows the symptoms of one leave type as a multiple-choice list and, when the top-bar confirm is
 * tapped, posts the checked ones on EventBus and closes. The intent supplies the symptom list
 * ("leave_types"), the group whose name titles the screen ("leave_type"), the mode copied into the
 * posted event and an "is_confirm" flag. List rows and entries of leaveTypes share positions,
 * which is how confirm maps checked rows back to objects. Unless mode is 3, confirming also
 * finishes the open SelectSymptomTypeActivity.
 */
package net.pellato.android.duxue.module.home.leave.LeaveForType;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse;
import net.pellato.android.duxue.module.home.leave.bean.LeaveTypeBuffer;

/**
 * 多选某一类型下的症状，确定后通过 EventBus 发出 LeaveTypeBuffer，其类型为传入的 "mode"
 */
public class ChooseSymptomActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    /**
     * The symptoms in list order; row i of the list shows leaveTypes.get(i).
     */
    private ArrayList<StudentsShowLeaveTypeResponse.LeaveType> leaveTypes;
    private StudentsShowLeaveTypeResponse.LeaveType leaveType;
    /**
     * Defaults to 0 when the extra is absent and is passed unchanged into LeaveTypeBuffer.
     */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_choose_symptom);
        // Both extras are required: leaveType is read for the title and leaveTypes is iterated
        // below, so a missing one ends in a NullPointerException.
        leaveTypes = (ArrayList<StudentsShowLeaveTypeResponse.LeaveType>) getIntent().getSerializableExtra("leave_types");
        leaveType = (StudentsShowLeaveTypeResponse.LeaveType) getIntent().getSerializableExtra("leave_type");
        mode = getIntent().getIntExtra("mode", 0);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_bar_title)).setText(leaveType.getName());

        // Names are copied in the same order as leaveTypes so that one position indexes both.
        ArrayList<String> names = new ArrayList<>();
        for (StudentsShowLeaveTypeResponse.LeaveType type : leaveTypes) {
            names.add(type.getName());
        }
        listView = (ListView) findViewById(R.id.lv_symptom);
        // Multiple-choice mode is what makes getCheckedItemPositions in confirm report the ticked
        // rows.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                confirm();
                break;
        }
    }

    private void confirm() {
        ArrayList<StudentsShowLeaveTypeResponse.LeaveType> chosenTypes = new ArrayList<>();
        // The array holds only positions that were touched, and get(i) is false for the rest, so
        // unticked and untouched rows are both skipped; e.g. rows 0 and 2 ticked out of 3 give
        // chosenTypes of leaveTypes 0 and 2.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < leaveTypes.size(); i++) {
            if (checked.get(i)) {
                chosenTypes.add(leaveTypes.get(i));
            }
        }
        // With nothing ticked a toast asks for at least one, no event is posted and the screen
        // stays open.
        if (chosenTypes.isEmpty()) {
            Toast.makeText(MyApplication.getInstance(), R.string.least_choose_one, Toast.LENGTH_SHORT).show();
            return;
        }
        EventBus.getDefault().post(new LeaveTypeBuffer(mode, chosenTypes, leaveType.getName(),
                getIntent().getBooleanExtra("is_confirm", false)));
        // 从症状类型列表进来时一并关闭该列表，回到请假界面
        if (mode != 3 && SelectSymptomTypeActivity.instance != null) {
            SelectSymptomTypeActivity.instance.finish();
        }
        finish();
    }
}
