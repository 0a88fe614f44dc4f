/*
 * Lists the transfer cards bound to one student and lets the user add or delete them; the student
 * arrives as the "student_id" and "student_name" extras. transferLogs is the list
 * CardManagerAdapter was built with, so loading, adding and deleting all edit that list and then
 * call notifyDataSetChanged. The adapter reports taps through OnAddListener: onAdd opens
 * BindCardActivity for a result whose returned cards are appended, and delete asks for
 * confirmation before sending the delete request and dropping the row on success.
 */
package net.pellato.android.duxue.module.home.pickup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.SchoolStudentTransferLog;
import net.pellato.android.duxue.entity.request.ClassesDeleteSchoolStudentTransferCardRequest;
import net.pellato.android.duxue.entity.request.ShowSchoolStudentTransferCardRequest;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.ShowSchoolStudentTransferCardResponse;
import net.pellato.android.duxue.module.home.pickup.adapter.CardManagerAdapter;

public class CardManagerActivity extends BaseActivity implements View.OnClickListener, CardManagerAdapter.OnAddListener {

    private static final String tag = CardManagerActivity.class.getSimpleName();

    private TextView titleView;
    private CardManagerAdapter adapter;
    private ListView listView;
    /**
     * Created with the field so the adapter gets a list before any data arrives; shared with the
     * adapter for the activity's life.
     */
    private List<SchoolStudentTransferLog> transferLogs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_manage);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(getIntent().getStringExtra("student_name") + getString(R.string.is) + getString(R.string.check_card));
        listView = (ListView) findViewById(R.id.lv_choose_school);
        // The empty view shows whenever the list is empty, including while the first load is
        // pending.
        listView.setEmptyView(findViewById(R.id.empty));
        adapter = new CardManagerAdapter(this, transferLogs);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        // Loading starts after the adapter is attached, so the notify in onResponse redraws a
        // bound list.
        loadCards();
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
    public void onAdd() {
        Bundle bundle = new Bundle();
        bundle.putInt("student_id", getIntent().getIntExtra("student_id", 0));
        // The student id is passed on so BindCardActivity can send it; request code 1 matches
        // onActivityResult.
        startActivityForResultWithExtras(BindCardActivity.class, bundle, 1);
    }

    @Override
    public void delete(int position) {
        adapter.resetDeleteState();
        confirmDelete(position);
    }

    public void loadCards() {
        Logger.d("getIntent().getIntExtra(Constant.ARG.KEY.STUDENT_ID,0):"+getIntent().getIntExtra("student_id", 0));
        ShowSchoolStudentTransferCardRequest request = new ShowSchoolStudentTransferCardRequest(getIntent().getIntExtra("student_id", 0),
                new ResponseAdapter<ShowSchoolStudentTransferCardResponse>() {
            @Override
            public void onResponse(ShowSchoolStudentTransferCardResponse response) {
                if (response != null && response.getSchoolStudentTransferLogs() != null) {
                    // Cards are appended, not swapped in, so rows already in the list are kept.
                    transferLogs.addAll(response.getSchoolStudentTransferLogs());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, tag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BindCardActivity sets an Intent only after a successful bind, so a plain back press
        // gives null data and nothing is added.
        if (requestCode == 1 && data != null) {
            // The "classes" extra from BindCardActivity is the list of newly bound cards.
            transferLogs.addAll((ArrayList<SchoolStudentTransferLog>) data.getSerializableExtra("classes"));
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void confirmDelete(final int position) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(R.string.are_you_want_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteCard(position);
                        // The dialog is closed after the delete request is queued.
                        dialogInterface.cancel();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void deleteCard(final int position) {
        ProgressDialog.getInstance().show(this, R.string.deleting, false);
        // The card id is read from the row at confirm time; the same position is used again to
        // remove the row on success.
        ClassesDeleteSchoolStudentTransferCardRequest request = new ClassesDeleteSchoolStudentTransferCardRequest(transferLogs.get(position).getId(),
                new ResponseAdapter<ResultResponse>() {
            @Override
            public void onResponse(ResultResponse response) {
                // A null response or status false keeps the row and shows delete_failed.
                if (response != null && response.isStatus()) {
                    showToastResource(R.string.delete_success);
                    transferLogs.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    showToastResource(R.string.delete_failed);
                }
            }

            @Override
            public void onFinish() {
                // The progress dialog opened before the request closes here.
                ProgressDialog.getInstance().dismiss();
            }
        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, tag);
    }

}
