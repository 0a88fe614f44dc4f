/*
 * Lists the children of the passed leave type whose flag matches the is_confirm extra, sorted by
 * display order. Tapping a row opens ChooseSymptomActivity. That screen receives the tapped type
 * and its own children, chosen with the same parent-and-flag filter. The filter runs twice: once
 * to build this list and once for each tap. A static field holds the current instance, and
 * onDestroy clears it.
 */
package net.pellato.android.duxue.module.home.leave.LeaveForType;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse;
import net.pellato.android.duxue.module.home.leave.adapter.LeaveTypeAdapter;

/**
 * 按父类型和确认状态筛选请假子类型
 */
public class SelectSymptomTypeActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private LoadMoreListView listView;
    private LeaveTypeAdapter adapter;
    private ArrayList<StudentsShowLeaveTypeResponse.LeaveType> childTypes;
    private ArrayList<StudentsShowLeaveTypeResponse.LeaveType> allLeaveTypes;
    private StudentsShowLeaveTypeResponse.LeaveType leaveType;
    private boolean isConfirm;
    private Context context;
    /**
     * Points at the most recently created instance until that instance is destroyed.
     */
    public static SelectSymptomTypeActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        // The static reference is set before the layout is inflated, so it exists as soon as
        // creation starts.
        instance = this;
        setContentView(R.layout.activity_show_leave_type);
        allLeaveTypes =
                (ArrayList<StudentsShowLeaveTypeResponse.LeaveType>) getIntent().getSerializableExtra(
                        "leave_types");
        leaveType = (StudentsShowLeaveTypeResponse.LeaveType) getIntent().getSerializableExtra(
                "leave_type");
        // Without the extra, only types whose flag is false are listed.
        isConfirm = getIntent().getBooleanExtra("is_confirm", false);
        context = this;
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The check stops an older instance that is destroyed late from clearing a reference a
        // newer instance has already set.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_top_bar_title)).setText(R.string.wrong_type);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        listView = (LoadMoreListView) findViewById(R.id.lmlv_leave_type);
        // The filter returns a fresh list. It is copied once more before the adapter gets it.
        childTypes = new ArrayList<StudentsShowLeaveTypeResponse.LeaveType>(filterTypes(leaveType.getId(), isConfirm));

        adapter = new LeaveTypeAdapter(context, childTypes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private ArrayList<StudentsShowLeaveTypeResponse.LeaveType> filterTypes(int parentId, boolean isConfirm) {
        ArrayList<StudentsShowLeaveTypeResponse.LeaveType> childTypes = new ArrayList<StudentsShowLeaveTypeResponse.LeaveType>();
        if (allLeaveTypes != null) {
            for (StudentsShowLeaveTypeResponse.LeaveType leaveType : allLeaveTypes) {
                // A type is kept only when both its parent id and its flag match. A matching
                // parent with the other flag value is left out.
                if (leaveType.getParentId() == parentId && leaveType.isFlag() == isConfirm) {
                    childTypes.add(leaveType);
                }
            }
        }
        // Ascending by display order, computed as the difference of the two orders.
        Collections.sort(childTypes, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareDisplayOrder((StudentsShowLeaveTypeResponse.LeaveType) lhs, (StudentsShowLeaveTypeResponse.LeaveType) rhs);
            }

            public int compareDisplayOrder(StudentsShowLeaveTypeResponse.LeaveType lhs, StudentsShowLeaveTypeResponse.LeaveType rhs) {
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
        Intent intent = new Intent(context, ChooseSymptomActivity.class);
        // The next screen gets only the tapped type's children with the same flag, not the full
        // list.
        intent.putExtra("leave_types", filterTypes(childTypes.get(position).getId(), isConfirm));
        intent.putExtra("leave_type", childTypes.get(position));
        // The value is read from "mode" as an int extra, with 0 when it is absent, and passed on
        // as an int.
        intent.putExtra("mode", getIntent().getIntExtra("mode", 0));
        intent.putExtra("is_confirm", isConfirm);
        // This screen is not finished, so Back from the next screen returns here.
        startActivity(intent);
    }
}
