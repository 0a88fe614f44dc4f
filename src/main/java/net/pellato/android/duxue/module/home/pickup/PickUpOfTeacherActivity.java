/*
 * Shows the pick-up list for the current class, loaded from the server by class id, with a search
 * box that filters rows by student name. allTransfers holds the full list, and filteredTransfers
 * holds the most recent matches. The adapter is pointed at one list or the other with setData.
 * Filtering runs only when the keyboard's editor action fires, not on each keystroke.
 */
package net.pellato.android.duxue.module.home.pickup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiTransferStudentTransferClassTransfersRequest;
import net.pellato.android.duxue.entity.response.ClassesShowSchoolTeacherTransferListResponse;
import net.pellato.android.duxue.module.home.pickup.adapter.PickUpOfTeacherAdapter;

public class PickUpOfTeacherActivity extends BaseActivity {

    private ListView listView;
    private EditText searchView;
    private PickUpOfTeacherAdapter adapter;
    /**
     * 班级接送老师名单
     */
    private List<ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers> allTransfers;
    /**
     * Created lazily on the first non-empty search and reused after that, cleared and refilled on
     * each search that finds matches.
     */
    private List<ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers> filteredTransfers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_up_teacher);
        initViews();
        loadTeachers();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv);
        listView.setEmptyView(findViewById(R.id.empty));
        searchView = (EditText) findViewById(R.id.et_search);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty search text switches the adapter back to the full list.
                if (TextUtils.isEmpty(v.getText().toString())) {
                    adapter.setData(allTransfers);
                    adapter.notifyDataSetChanged();
                    return true;
                } else {
                    if (filteredTransfers == null) {
                        filteredTransfers = new ArrayList<>();
                    }
                    List<ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers> matches = new ArrayList<>();
                    for (ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers transfer : allTransfers) {
                        // String.contains makes this a case-sensitive substring test. For example,
                        // "Li" matches "Li Wei" and "Ali" but not "li wei".
                        if (transfer.getStudentName().contains(v.getText().toString())) {
                            matches.add(transfer);
                        }
                    }
                    // When nothing matches, a toast is shown and the adapter keeps whatever list
                    // it was already showing.
                    if (matches.isEmpty()) {
                        showToastResource(R.string.please_check_student_name);
                        // Returning true consumes the editor action. The match branch returns
                        // false, which lets the system carry out the action's default handling.
                        return true;
                    } else {
                        filteredTransfers.clear();
                        filteredTransfers.addAll(matches);
                        adapter.setData(filteredTransfers);
                        adapter.notifyDataSetChanged();
                        return false;
                    }
                }
            }
        });
        allTransfers = new ArrayList<>();
        // The adapter starts bound to allTransfers, so loaded data appears before any search is
        // made.
        adapter = new PickUpOfTeacherAdapter(this, allTransfers);
        listView.setAdapter(adapter);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                finish();
            }
        });
    }

    /**
     * 获取班级接送老师名单
     */
    private void loadTeachers() {
        // Requests the list for the class from Common's getCurrentClassId(). The progress dialog
        // is shown in onStart and closed in onFinish.
        ApiTransferStudentTransferClassTransfersRequest request = new ApiTransferStudentTransferClassTransfersRequest(Common.getInstance().getCurrentClassId(), new ResponseListener() {
            @Override
            public void onResponse(Object data) {
                handleResponse((ClassesShowSchoolTeacherTransferListResponse) data);
            }

            @Override
            public void onCacheResponse(Object data) {
                handleCacheResponse((ClassesShowSchoolTeacherTransferListResponse) data);
            }

            @Override
            public void onStart() {
                ProgressDialog.getInstance().show(PickUpOfTeacherActivity.this, R.string.progressing);
            }

            // A cached payload replaces the list only when it contains data; otherwise the screen
            // is left unchanged.
            public void handleCacheResponse(ClassesShowSchoolTeacherTransferListResponse response) {
                if (response != null && response.getSchoolTeacherTransfers() != null) {
                    allTransfers.clear();
                    allTransfers.addAll(response.getSchoolTeacherTransfers());
                    adapter.notifyDataSetChanged();
                }
            }

            // The network reply always clears the list first. If the reply has no list, the screen
            // stays empty and a toast is shown.
            public void handleResponse(ClassesShowSchoolTeacherTransferListResponse response) {
                allTransfers.clear();
                if (response != null && response.getSchoolTeacherTransfers() != null) {
                    allTransfers.addAll(response.getSchoolTeacherTransfers());
                } else {
                    showToastResource(R.string.no_student_name);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError instanceof CustomError) {
                    CustomError result = (CustomError) volleyError;
                    if (result != null && result.getResponse() != null
                            && result.getResponse().getError() != null
                            && !TextUtils.isEmpty(result.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), result.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        });
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }

}
