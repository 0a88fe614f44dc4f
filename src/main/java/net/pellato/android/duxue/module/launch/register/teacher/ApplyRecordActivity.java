/*
 * Shows a teacher's audit records in a load-more list with an empty-state text, and lets the user
 * re-apply for a record. Tapping a row turns its position into the record's id and opens a dialog
 * that asks for a reason and a phone number. When both pass the checks, the id and both inputs go
 * to submitApply and the dialog closes.
 */
package net.pellato.android.duxue.module.launch.register.teacher;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.response.UsersShowSchoolTeacherAuditLogResponse;
import net.pellato.android.duxue.module.launch.register.teacher.adapter.ApplyRecordAdapter;

public class ApplyRecordActivity extends BaseActivity {

    private TextView titleView;
    private LoadMoreListView listView;
    /**
     * This is the list handed to the adapter, and the row click handler looks positions up in it,
     * so a clicked position must be in range of this list.
     */
    private List<UsersShowSchoolTeacherAuditLogResponse.SchoolTeacherAudit> records;
    private ApplyRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_record);
        initViews();

    }

    /**
     * 初始化界面数据
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(R.string.apply_record);
        listView = (LoadMoreListView) findViewById(R.id.lv_choose_school);
        // When the adapter reports no rows, the list view hides itself and shows this text
        // instead.
        TextView emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setText(R.string.no_about_record);
        listView.setEmptyView(emptyView);

        records = new ArrayList<UsersShowSchoolTeacherAuditLogResponse.SchoolTeacherAudit>();
        adapter = new ApplyRecordAdapter(this, records, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener receives a row position and converts it to the record's id here, so
                // the dialog works with the id and not the position.
                showApplyDialog(records.get(position).getId());
            }
        });
        listView.setAdapter(adapter);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 再次申请的理由和电话输入框
     */
    public void showApplyDialog(final int id) {
        // A new dialog is built on each call, so the reason and phone fields start empty every
        // time.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View window = LayoutInflater.from(this).inflate(R.layout.dialog_record_apply, null);
        final EditText reasonInput = (EditText) window.findViewById(R.id.et_reasonContent);
        final EditText phoneInput = (EditText) window.findViewById(R.id.et_phone_number);
        window.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: an empty reason, then an
                // empty phone, then a phone that TextUtil.isPhoneNumber rejects. Only one toast
                // appears per tap; with a blank reason and a bad phone, only the reason message
                // shows.
                if (reasonInput.getText().toString().equals("")){
                    showToastResource(R.string.please_input_apply_reason);
                }else if (phoneInput.getText().toString().equals("")){
                    showToastResource(R.string.please_input_your_phone);
                }else if(!TextUtil.isPhoneNumber(phoneInput.getText().toString())){
                    showToastResource(R.string.please_input_real_phone);
                }else {
                    submitApply(id, reasonInput.getText().toString(), phoneInput.getText().toString());
                    // The dialog is dismissed only on the success branch, so after a validation
                    // toast the user can correct the fields in place.
                    dialog.dismiss();
                }

            }
        });

        dialog.setContentView(window);
        dialog.show();
    }

    private void submitApply(int id, String reasonContent, String phoneNumber) {
        // Shows the shared progress dialog with the submit message; the id, reason and phone
        // arguments are not read here.
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
    }
}
