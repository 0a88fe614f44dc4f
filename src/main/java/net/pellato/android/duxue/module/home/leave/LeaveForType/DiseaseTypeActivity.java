/*
 * Lists the leave types whose parent is the type passed in, sorted by display order, and forwards
 * the tapped one to the next screen. The full list of types and the mode come in as intent extras,
 * and the full list is passed on to the screens that filter it further. Child ids 2 and 8 open
 * further selection screens, and any other child opens CreateStudentLeaveActivity directly. The
 * screen finishes itself once the next one is started.
 */
package net.pellato.android.duxue.module.home.leave.LeaveForType;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse;
import net.pellato.android.duxue.module.home.leave.adapter.LeaveTypeAdapter;

/**
 * 请假类型
 */
public class DiseaseTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LoadMoreListView listView;
    private LeaveTypeAdapter adapter;
    private List<StudentsShowLeaveTypeResponse.LeaveType> childTypes;
    private ArrayList<StudentsShowLeaveTypeResponse.LeaveType> allLeaveTypes;
    private AskForLeaveTotalTypeActivity.Mode mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_show_leave_type);
        initViews();
        initData();
    }

    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        listView = (LoadMoreListView) findViewById(R.id.lmlv_leave_type);
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        mode = (AskForLeaveTotalTypeActivity.Mode) getIntent().getSerializableExtra("mode");
        allLeaveTypes = (ArrayList<StudentsShowLeaveTypeResponse.LeaveType>) getIntent().getSerializableExtra("leave_types");
        StudentsShowLeaveTypeResponse.LeaveType leaveType = (StudentsShowLeaveTypeResponse.LeaveType) getIntent().getSerializableExtra("leave_type");
        // The leave_type extra is required, because its id is the parent used to pick the
        // children.
        this.childTypes = filterChildTypes(leaveType.getId());
        adapter = new LeaveTypeAdapter(this, childTypes);
        listView.setAdapter(adapter);
    }

    private List<StudentsShowLeaveTypeResponse.LeaveType> filterChildTypes(int parentId) {
        List<StudentsShowLeaveTypeResponse.LeaveType> childTypes = new ArrayList<StudentsShowLeaveTypeResponse.LeaveType>();
        // With no leave_types extra the list stays empty, and the screen shows no rows.
        if (allLeaveTypes != null) {
            for (StudentsShowLeaveTypeResponse.LeaveType leaveType : allLeaveTypes) {
                if (leaveType.getParentId() == parentId) {
                    childTypes.add(leaveType);
                }
            }
        }
        Collections.sort(childTypes, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareDisplayOrder((StudentsShowLeaveTypeResponse.LeaveType) lhs, (StudentsShowLeaveTypeResponse.LeaveType) rhs);
            }

            public int compareDisplayOrder(StudentsShowLeaveTypeResponse.LeaveType lhs, StudentsShowLeaveTypeResponse.LeaveType rhs) {
                // Sorts in ascending display order: for orders 3 and 1 this returns 2, so the type
                // with order 1 comes first.
                return lhs.getDisplayOrder() - rhs.getDisplayOrder();
            }
        });
        return childTypes;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // A type's id chooses the next screen. Ids 2 and 8 get the full list so they can filter it
        // again.
        switch (childTypes.get(position).getId()) {
            case 2:
                intent = new Intent(this, AskForLeaveTypeHurtActivity.class);
                intent.putExtra("leave_types", allLeaveTypes);
                intent.putExtra("leave_type", childTypes.get(position));
                break;
            case 8:
                intent = new Intent(this, AskForLeaveTypeShowSymptomActivity.class);
                intent.putExtra("leave_types", allLeaveTypes);
                intent.putExtra("leave_type", childTypes.get(position));
                break;
            default:
                // A type with no further levels goes straight to the form, which needs only the
                // chosen type.
                intent = new Intent(this, CreateStudentLeaveActivity.class);
                intent.putExtra("leave_type", childTypes.get(position));
        }
        intent.putExtra("mode", mode);
        Logger.d(String.valueOf(getIntent().getIntExtra("student_id", 0)));
        // A student id is forwarded only in teacher mode, defaulting to 0. In student mode the
        // form has no use for it.
        if (mode == AskForLeaveTotalTypeActivity.Mode.TEACHER) {
            intent.putExtra("student_id", getIntent().getIntExtra("student_id", 0));
        }
        startActivity(intent);
        // Finishing here means Back from the next screen skips this list.
        finish();
    }
}
