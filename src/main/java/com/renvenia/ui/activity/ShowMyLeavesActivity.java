/*
 * Shows the student's own leave requests in a list. They are loaded through a cached Volley
 * request, and newly posted leaves that arrive over EventBus are inserted at the top. onCreate
 * creates the shared leaves list and its adapter before calling loadLeaves, so the listener
 * callbacks and the event handler change the same list the adapter reads. A loading view serves as
 * the list's empty view until the request completes; then the real empty view takes its place. The
 * EventBus registration in onCreate is paired with the unregister in onDestroy.
 */
package com.renvenia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.widget.adapter.ShowMyLeavesAdapter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiLeavesMyLeavesRequest;
import net.pellato.android.duxue.entity.response.UsersShowMyLeavesResponse;
import net.pellato.android.duxue.module.home.leave.LeaveForType.AskForLeaveTotalTypeActivity;

public class ShowMyLeavesActivity extends BaseActivity {
    /**
     * Passed with every request to VolleyUtil.addRequest as its tag.
     */
    private final static String tag = ShowMyLeavesActivity.class.getSimpleName();
    private ListView listView;
    private View emptyView;
    private ShowMyLeavesAdapter adapter;
    /**
     * Backing list shared with the adapter; it is only changed in place (clear, addAll, add) and
     * never reassigned, so the adapter always sees the current contents.
     */
    private List<UsersShowMyLeavesResponse.Leave> leaves;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_show_my_leaves);
        EventBus.getDefault().register(this);
        listView = (ListView) findViewById(R.id.lv_show_my_leaves);
        View loadingView = findViewById(R.id.rl_loading);
        // While the list has no rows before the first response, the loading view shows instead of
        // an empty message.
        listView.setEmptyView(loadingView);

        TextView tvLeaveNow = (TextView) findViewById(R.id.iv_top_bar_leave_now);
        tvLeaveNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ShowMyLeavesActivity.this, AskForLeaveTotalTypeActivity.class);
                // Opens the leave-type screen in STUDENT mode through the "mode" extra.
                intent.putExtra("mode", AskForLeaveTotalTypeActivity.Mode.STUDENT);
                startActivity(intent);
            }
        });
        emptyView = findViewById(R.id.empty);
        leaves = new ArrayList<>();
        adapter = new ShowMyLeavesAdapter(this, leaves);
        listView.setAdapter(adapter);
        // Called last, after the adapter is attached, because the response callbacks call
        // notifyDataSetChanged on it.
        loadLeaves();
    }

    private void loadLeaves() {
        ApiLeavesMyLeavesRequest request = new ApiLeavesMyLeavesRequest(
                new AppShowMyLeavesResponseListener());
        // Caching lets a stored copy be delivered through onCacheResponse in addition to the
        // network response.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, tag);
    }

    /**
     * Takes the clicked view and acts only on the top-bar back button; any other id is ignored.
     */
    public void onAction(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;

            default:
                break;
        }
    }

    private class AppShowMyLeavesResponseListener extends
            ResponseAdapter<UsersShowMyLeavesResponse> {
        @Override
        public void onStart() {
            ProgressDialog.getInstance().show(ShowMyLeavesActivity.this,
                    R.string.progressing);
        }

        @Override
        public void onResponse(UsersShowMyLeavesResponse t) {
            // The real empty view replaces the loading view once the request has completed.
            listView.setEmptyView(emptyView);
            // A null response or null list leaves the current rows untouched, but the empty view
            // has already been switched.
            if (t != null && t.getLeaves() != null) {
                leaves.clear();
                leaves.addAll(t.getLeaves());
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCacheResponse(UsersShowMyLeavesResponse t) {
            // An empty cached list does not clear rows that are already shown.
            if (t.getLeaves() != null && !t.getLeaves().isEmpty()) {
                leaves.clear();
                leaves.addAll(t.getLeaves());
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFinish() {
            // Also switched here, not only in onResponse, so the loading view is replaced however
            // the request ends.
            listView.setEmptyView(emptyView);
            ProgressDialog.getInstance().dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(UsersShowMyLeavesResponse.Leave leave) {
        // Index 0 puts the newly received leave first; the handler runs on the main thread, where
        // the adapter also reads the list.
        leaves.add(0, leave);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Unregistering ensures the bus no longer delivers events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
