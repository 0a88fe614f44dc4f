/*
 * Lists who signed up for an event. The message from the "message" extra supplies the activity id.
 * One Volley request fetches the users for that id and the current user, and the reply refills the
 * list the adapter already holds. The title shows the generic apply label until data arrives and
 * then switches to a count.
 */
package net.pellato.android.duxue.module.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.ApiMessagesActivityUserListRequest;
import net.pellato.android.duxue.entity.response.ApiMessagesActivityUserListResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;
import net.pellato.android.duxue.module.notification.adapter.ApplyListAdapter;

/**
 * 活动的报名名单
 */
public class ApplyListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ApplyListActivity.class.getSimpleName();

    /**
     * This same instance is handed to the adapter, so it is cleared and refilled rather than
     * reassigned.
     */
    private List<ApiMessagesActivityUserListResponse.ClassMessageUser> users = new ArrayList<>();
    private ApplyListAdapter adapter;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_apply_list);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(R.string.apply);
        adapter = new ApplyListAdapter(this, users);
        ((ListView) findViewById(R.id.lv_apply_list)).setAdapter(adapter);

        ClassesShowClassMessageDetailResponse.MessageDetail message =
                (ClassesShowClassMessageDetailResponse.MessageDetail) getIntent().getSerializableExtra("message");
        loadUsers(message.getId());
    }

    private void loadUsers(int activityId) {
        ApiMessagesActivityUserListRequest request = new ApiMessagesActivityUserListRequest(activityId,
                Common.getInstance().getCurrentUserId(), new ResponseAdapter<ApiMessagesActivityUserListResponse>() {
            @Override
            public void onResponse(ApiMessagesActivityUserListResponse response) {
                // A null response or null user list leaves both the list and the title as they
                // were.
                if (response != null && response.getClassMessageUser() != null) {
                    users.clear();
                    users.addAll(response.getClassMessageUser());
                    adapter.notifyDataSetChanged();
                    // 例如 "3人报名"
                    titleView.setText(users.size() + getString(R.string.people_apply));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only show a toast; the list stays as it was and the title keeps its
                // current text.
                showToastResource(R.string.internet_error);
            }
        });
        // Caching is off, so the list is fetched fresh each time the screen opens.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_top_bar_back) {
            finish();
        }
    }
}
