/*
 * Lists the entries loaded for one class transfer item and titles the screen with its student
 * name. The item arrives as a SchoolTeacherTransfers extra named "school_transfers", and its uid
 * keys a cached Volley request. Cached and network responses both replace the whole list and
 * notify the adapter. The progress dialog is shown in onStart and dismissed in onFinish.
 */
package net.pellato.android.duxue.module.home.pickup;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.SchoolStudentTransfers;
import net.pellato.android.duxue.entity.request.ClassesShowSchoolStudentTransferRequest;
import net.pellato.android.duxue.entity.response.ClassesShowSchoolStudentTransferListResponse;
import net.pellato.android.duxue.entity.response.ClassesShowSchoolTeacherTransferListResponse;
import net.pellato.android.duxue.module.home.pickup.adapter.CheckStudentsListAdapter;

public class CheckStudentsListActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private CheckStudentsListAdapter adapter;
    /**
     * Changed only in place and never reassigned; each change is followed by notifyDataSetChanged.
     */
    private List<SchoolStudentTransfers> students = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_student_pick_up);

        initViews();
    }

    private void initViews() {
        // The caller must supply this extra; without it classTransfer is null and the title line
        // throws.
        ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers classTransfer = (ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers)
                getIntent().getSerializableExtra("school_transfers");
        TextView title = (TextView) findViewById(R.id.tv_top_bar_title);
        // A space is put before pick_names only when the language string is "en": name + is + " "
        // + pick_names; other languages join the parts directly.
        String postfix = getString(R.string.language).equals("en") ? " " : "";
        title.setText(classTransfer.getStudentName() + getString(R.string.is) + postfix + getString(R.string.pick_names));

        listView = (ListView) findViewById(R.id.lv);
        // The empty view appears whenever the list has no entries, including after an empty or
        // null network response.
        listView.setEmptyView(findViewById(R.id.empty));

        adapter = new CheckStudentsListAdapter(this, students, classTransfer.getStudentName());
        listView.setAdapter(adapter);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        loadStudents(classTransfer.getUid());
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

    public void loadStudents(int uid){
        // Raw ResponseAdapter, so each callback receives Object and casts it to the list response.
        ClassesShowSchoolStudentTransferRequest request = new ClassesShowSchoolStudentTransferRequest(uid,new ResponseAdapter() {
            @Override
            public void onStart() {
                ProgressDialog.getInstance().show(CheckStudentsListActivity.this, R.string.getting_data);
            }

            // This replaces the whole list instead of appending, so a later onResponse overwrites
            // whatever was shown here.
            @Override
            public void onCacheResponse(Object obj) {
                ClassesShowSchoolStudentTransferListResponse response = (ClassesShowSchoolStudentTransferListResponse) obj;
                if (response != null && response.getSchoolStudentTransfers() != null) {

                    students.clear();
                    students.addAll(response.getSchoolStudentTransfers());

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponse(Object result) {
                ClassesShowSchoolStudentTransferListResponse response = (ClassesShowSchoolStudentTransferListResponse) result;
                if (response != null && response.getSchoolStudentTransfers() != null) {
                    students.clear();
                    students.addAll(response.getSchoolStudentTransfers());

                    adapter.notifyDataSetChanged();
                } else {
                    students.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        });

        // Caching is on so onCacheResponse can fill the list from stored data before the network
        // answer.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }

}
