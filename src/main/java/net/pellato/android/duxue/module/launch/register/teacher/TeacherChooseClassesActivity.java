/*
 * Shows a list of classes for a teacher to apply to, and keeps a single selection: tapping a class
 * with status 10 that is not checked makes it the only checked one. Submit takes the checked class
 * and opens JoinClassCheckActivity for a result, passing its position, class id and name. When
 * that screen returns a position, the class at that row is set to status 0, so it can no longer be
 * selected. Other buttons open the create-class and apply-record screens or toggle a hint panel.
 */
package net.pellato.android.duxue.module.launch.register.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.entity.bean.SchoolClassAudit;
import net.pellato.android.duxue.module.launch.register.teacher.adapter.TeacherChooseClassesAdapter;

public class TeacherChooseClassesActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private ListView classListView;
    private View noClassView, hintView, haveClassView;
    /**
     * Backing list shared with the adapter; the click handler keeps at most one entry checked.
     */
    private ArrayList<SchoolClassAudit> classes;
    private TeacherChooseClassesAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_choose_classes);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        noClassView = findViewById(R.id.tv_no_class);
        hintView = findViewById(R.id.ll_hint);
        haveClassView = findViewById(R.id.ll_have_class);
        classes = new ArrayList<SchoolClassAudit>();
        classListView = (ListView) findViewById(R.id.lv_choose_classess);
        // The adapter is built over the same list object, so changes to classes appear after
        // notifyDataSetChanged.
        adapter = new TeacherChooseClassesAdapter(this, classes);
        classListView.setAdapter(adapter);
        int currentbackground = ThemeUtils.resolveThemeAttribute(this,
                R.attr.highlightedTextColor).resourceId;
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SchoolClassAudit schoolClassAudit = adapter.getItem(position);
                // only a class with status 10 that is not yet checked can be selected
                if (schoolClassAudit.getStatus() == 10 && !schoolClassAudit.isCheck()) {
                    // Checks the tapped row and clears every other one. Example: statuses [10, 0,
                    // 10] with row 0 checked; tapping row 2 checks 2 and unchecks 0, while tapping
                    // row 1 changes nothing.
                    for (int i = 0; i < classes.size(); i++) {
                        if (position == i) {
                            classes.get(i).setCheck(true);
                        } else {
                            classes.get(i).setCheck(false);
                        }
                    }
                }
                // The refresh runs even when the tap changed nothing.
                adapter.notifyDataSetChanged();
            }

        });
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.tv_not_find).setOnClickListener(this);
        findViewById(R.id.tv_apply_record).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_right).setOnClickListener(this);
        findViewById(R.id.iv_top_right).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        hintView.setOnClickListener(this);
        titleView.setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_submit:
                // -1 means no class is checked. The first checked entry found is used, which is
                // the only one under the click rule.
                int position = -1;
                for (int i = 0; i < classes.size(); i++) {
                    if (classes.get(i).isCheck()) {
                        position = i;
                        break;
                    }
                }
                if (position == -1) {
                    showToastResource(R.string.please_choose_apply_class);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putInt("class_id", classes.get(position).getClassId());
                    bundle.putString("class_name", classes.get(position).getClassName());
                    // Request code 1 is the one onActivityResult handles. The position is sent so
                    // the result can point back to the row.
                    startActivityForResultWithExtras(JoinClassCheckActivity.class, bundle, 1);
                }
                break;
            case R.id.iv_top_right:
                // There is no break here, so after hiding the hint this case also falls into the
                // next one and opens CreateClassesActivity.
                hintView.setVisibility(View.GONE);
            case R.id.iv_top_bar_right:
                startActivityOfClass(CreateClassesActivity.class);
                break;
            case R.id.tv_not_find:
                // "Not found" shows the hint panel, and tapping the panel itself hides it again.
                hintView.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_apply_record:
                startActivityOfClass(ApplyRecordActivity.class);
                break;
            case R.id.ll_hint:
                hintView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // resultCode is not checked: any returned intent with a position updates that row.
                // Status 0 fails the status-10 test in the click handler, so the row can no longer
                // be selected. Example: a returned position of 2 sets classes[2] to status 0.
                if (data != null) {
                    int position = data.getIntExtra("position", -1);
                    if (position != -1) {
                        classes.get(position).setStatus(0);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
