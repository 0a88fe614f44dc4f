/*
 * Lists pending requests from relatives to join the class given by the "class_id" extra, and lets
 * the user view, accept or refuse each one. The applies list is shared with the adapter: the load
 * request refills it, and each successful update removes one entry. Each of these changes is
 * followed by notifyDataSetChanged. onItemClick chooses the action from the id of the view it
 * receives, and the adapter is constructed with this activity.
 */
package net.pellato.android.duxue.module.contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.request.ApiClassesRelativeApplyRequest;
import net.pellato.android.duxue.entity.request.ApiClassesUpdateRelativeApplyRequest;
import net.pellato.android.duxue.entity.response.ApiClassesRelativeApplyResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.contacts.adapter.NewApplyStudentAdapter;

public class NewStudentActivity extends BaseActivity implements View.OnClickListener
        , AdapterView.OnItemClickListener {

    private static final String TAG = NewStudentActivity.class.getSimpleName();

    private ListView listView;
    private NewApplyStudentAdapter adapter;
    /**
     * It is cleared and refilled in place rather than replaced, so the adapter, which holds the
     * same list, always sees the current entries.
     */
    private List<ApiClassesRelativeApplyResponse.ClassApply> applies = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_student);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv);
        adapter = new NewApplyStudentAdapter(this, applies, this);
        // The empty view takes the list's place whenever applies has no entries.
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setAdapter(adapter);

        loadApplies();

        deleteNotification();
    }

    /**
     * Deletes stored notifications of type relative_apply for the current user and the class_id
     * extra, with 0 when the extra is missing. Exceptions are caught and dropped.
     */
    private void deleteNotification() {
        Dao<Notification, Integer> notificationDao = DatabaseHelper.getInstance().getDao(Notification.class);
        try {
            DeleteBuilder<Notification, Integer> db = notificationDao.deleteBuilder();
            db.where().eq("current_user_id", Common.getInstance().getCurrentUserId())
                    .and().eq("class_id", getIntent().getIntExtra("class_id", 0))
                    .and().eq("type", "relative_apply");
            db.delete();
        } catch (Exception e) {

        }
    }

    private void loadApplies() {
        ProgressDialog.getInstance().show(this, R.string.getting_data);
        VolleyUtil.addRequest(new ApiClassesRelativeApplyRequest(getIntent().getIntExtra("class_id", 0),
                new ResponseAdapter<ApiClassesRelativeApplyResponse>() {
            @Override
            public void onResponse(ApiClassesRelativeApplyResponse response) {
                // Network and cached responses share one path, so fresh data replaces whatever the
                // cache had shown.
                onCacheResponse(response);
            }

            @Override
            public void onCacheResponse(ApiClassesRelativeApplyResponse response) {
                // Cleared before the null checks, so a null response or a null apply list leaves
                // the list empty and the empty view showing.
                applies.clear();
                if (response != null && response.getClassApplies() != null) {
                    applies.addAll(response.getClassApplies());
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        }), TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switches on the passed view's id rather than the row's, so the tapped child (check
        // message, cancel or ok) picks the action.
        switch (view.getId()) {
            case R.id.tv_check_message:
                Bundle bundle = new Bundle();
                // Passes type 1 with the applicant's student id and the class_id extra.
                bundle.putInt("type", 1);
                bundle.putInt("student_id", adapter.getApply(position).getStudentId());
                bundle.putInt("class_id", getIntent().getIntExtra("class_id", 0));
                startActivityWithExtras(StudentMessageActivity.class, bundle);
                break;

            case R.id.tv_cancel:
                updateApply(2, position);
                break;

            case R.id.tv_ok:
                updateApply(1, position);
                break;
        }
    }

    /**
     *
     * @param status 1为接受，2为拒绝
     */
    private void updateApply(final int status, final int position) {
        // position is fixed when the button is tapped. On success, that index is removed from
        // applies. Only status 1 refreshes ClassContactsActivity. A failure keeps the entry and
        // toasts.
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit, false);
        VolleyUtil.addRequest(new ApiClassesUpdateRelativeApplyRequest(adapter.getApply(position).getId(),
                adapter.getApply(position).getClassId(), status, new ResponseAdapter<ResultResponse>() {
            @Override
            public void onResponse(ResultResponse response) {
                if (response != null && response.isStatus()) {
                    applies.remove(position);
                    adapter.notifyDataSetChanged();

                    showToastResource(R.string.operate_success);
                    if (status == 1)
                        ClassContactsActivity.refresh();
                } else {
                    showToastResource(R.string.operate_fail);
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        }), TAG);
    }
}
