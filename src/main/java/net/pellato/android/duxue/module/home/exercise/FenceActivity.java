/*
 * Lists one student's electronic fences, with pull-to-refresh, delete after confirmation, and
 * AddFenceActivity for adding or editing. The student id is read from the "user_id" extra, with
 * the current class uid as the fallback. Without a "type" extra the fences are fetched from the
 * server; otherwise the list passed in "type_list" is shown. Opening the screen also marks
 * matching fence notifications in the local database as read. A result for request 1 from
 * AddFenceActivity replaces the list; setRanges follows each reassignment so the field and the
 * adapter hold the same list.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.OnDeleteAdapter;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.bean.StudentYunduoRange;
import net.pellato.android.duxue.entity.request.ApiYunduoRangesDeleteRequest;
import net.pellato.android.duxue.entity.request.ApiYunduoRangesRequest;
import net.pellato.android.duxue.entity.response.ApiYunduoRangesResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.home.exercise.adapter.FenceAdapter;

/**
 * 电子围栏界面
 */
public class FenceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This is the list the adapter shows. The load and delete callbacks change it in place, so
     * every reassignment must be followed by adapter.setRanges.
     */
    private ArrayList<StudentYunduoRange> ranges;

    private ListView listView;
    private FenceAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    private boolean isReady;

    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        titleText = (TextView) findViewById(R.id.tv_top_bar_title);
        titleText.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_right).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv);
        ranges = new ArrayList<>();
        adapter = new FenceAdapter(this, ranges);
        // The row's delete button leads to confirmDelete with that row's position.
        adapter.setOnDeleteListener(new OnDeleteAdapter() {
            @Override
            public void onDeleteClick(int position) {
                confirmDelete(position);
            }
        });
        listView.setAdapter(adapter);
        // The empty view appears while the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.empty));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFences();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle extras = new Bundle();
                // Row taps send type 2; the header button sends 0 or 1 depending on whether the
                // list is empty.
                extras.putInt("type", 2);
                // The whole list and the tapped position are passed together.
                extras.putSerializable("type_list", ranges);
                extras.putInt("position", position);
                extras.putSerializable("student_yunduo_locuses", getIntent().getSerializableExtra("student_yunduo_locuses"));
                extras.putString("image_path", getIntent().getStringExtra("image_path"));
                extras.putString("title", getIntent().getStringExtra("title"));
                // Started without a request code, so changes made from a row tap do not come back
                // through onActivityResult.
                startActivityWithExtras(AddFenceActivity.class, extras);
            }
        });


        // -1 means the intent carried no "type" extra.
        if (getIntent().getIntExtra("type", -1) == -1) {
            loadFences();
        } else {
            // Unchecked cast that replaces the field, which is why setRanges follows.
            ranges = (ArrayList<StudentYunduoRange>) getIntent().getSerializableExtra("type_list");
            adapter.setRanges(ranges);
            adapter.notifyDataSetChanged();
        }

        // Runs in both branches above.
        markFenceNotificationsRead();
    }

    /**
     * 标记通知为已读
     */
    private void markFenceNotificationsRead() {
        // Any SQLException is swallowed, leaving the read flags as they were.
        try {
            UpdateBuilder updateBuilder = DatabaseHelper.getInstance().getDao(Notification.class).updateBuilder();
            // Marks unread "range_in" and "range_out" notifications of this user as read, for
            // class_id equal to the current class id or 0.
            Where where = updateBuilder.where();
            where.and(
                    where.eq("current_user_id", getIntent().getIntExtra("user_id", Common.getInstance().getCurrentClassUid())),
                    where.or(where.eq("class_id", NormalUtil.getCurrentClassId()), where.eq("class_id", 0)),
                    where.or(where.eq("type", "range_in"), where.eq("type", "range_out")),
                    where.eq("read_status", false));
            // Sets read_status to true on every row matched by the where clause.
            updateBuilder.updateColumnValue("read_status", true);
            updateBuilder.update();
        } catch (SQLException e) {
        }
    }

    /**
     * Fetches this student's fences; the progress dialog and the refresh spinner are both reset in
     * onFinish.
     */
    private void loadFences() {
        ProgressDialog.getInstance().show(this, R.string.getting_data);
        // Turning the spinner on here also covers loads that were not started by a swipe.
        refreshLayout.setRefreshing(true);
        ApiYunduoRangesRequest request = new ApiYunduoRangesRequest(getIntent().getIntExtra("user_id", Common.getInstance().getCurrentClassUid()), new ResponseAdapter<ApiYunduoRangesResponse>() {
            @Override
            public void onResponse(ApiYunduoRangesResponse response) {

                // Clearing first makes the response replace the list; a null list leaves it empty.
                ranges.clear();
                if (response.getSchoolStudentTransfers() != null)
                    ranges.addAll(response.getSchoolStudentTransfers());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCacheResponse(ApiYunduoRangesResponse response) {
                // A cached response is applied like a network one, so its list, even an empty one,
                // replaces the current fences.
                ranges.clear();
                if (response.getSchoolStudentTransfers() != null)
                    ranges.addAll(response.getSchoolStudentTransfers());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        // Caching lets a stored result arrive through onCacheResponse.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.iv_top_bar_right:
                Bundle extras = new Bundle();
                // Type 0 when no fence exists yet, 1 otherwise.
                extras.putInt("type", ranges.isEmpty() ? 0 : 1);
                extras.putSerializable("type_list", ranges);
                extras.putSerializable("student_yunduo_locuses", getIntent().getSerializableExtra("student_yunduo_locuses"));
                extras.putString("image_path", getIntent().getStringExtra("image_path"));
                extras.putString("title", getIntent().getStringExtra("title"));
                // The student id is passed only on this path, not on row taps.
                extras.putInt("student_id", getIntent().getIntExtra("user_id", Common.getInstance().getCurrentClassUid()));
                // Request code 1 matches the case handled in onActivityResult.
                startActivityForResultWithExtras(AddFenceActivity.class, extras, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries data changes the list; a cancel leaves it as it was.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1: {
                    // The returned list replaces the field, so setRanges follows.
                    ranges = (ArrayList<StudentYunduoRange>) data.getSerializableExtra("type_list");
                    adapter.setRanges(ranges);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.are_you_want_delete);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Closes the swiped row before the request is sent.
                adapter.closeItem(position);
                ProgressDialog.getInstance().show(FenceActivity.this, R.string.deleting, false);
                // The fence id is read at the position captured when the dialog was opened.
                VolleyUtil.addRequest(new ApiYunduoRangesDeleteRequest(ranges.get(position).getId(), new ResponseAdapter<ResultResponse>() {
                    @Override
                    public void onResponse(ResultResponse response) {
                        if (response != null) {
                            if (response.isStatus()) {
                                // The row is removed only after the server reports success, using
                                // the position captured for the dialog.
                                ranges.remove(position);
                                adapter.notifyDataSetChanged();
                                showToastResource(R.string.delete_success);
                            } else {
                                showToastResource(R.string.delete_failed);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        ProgressDialog.getInstance().dismiss();
                    }
                }));
            }
        });
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
}
