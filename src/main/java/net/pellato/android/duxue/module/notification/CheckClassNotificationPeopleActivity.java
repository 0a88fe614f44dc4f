/*
 * Splits the users of a class notification into read and unread lists, each shown in its own grid
 * under a heading with its count. The message from the "message" extra supplies the id. The
 * headings show zero counts before loading. One Volley request for the current class and that id
 * then refills both lists, notifies both adapters and redraws the counts.
 */
package net.pellato.android.duxue.module.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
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
import net.pellato.android.duxue.entity.request.ApiMessagesClassUsersRequest;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageUserListResponse;
import net.pellato.android.duxue.module.notification.adapter.NotificationReadAdapter;

/**
 * 班级通知的已读、未读名单
 */
public class CheckClassNotificationPeopleActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = CheckClassNotificationPeopleActivity.class.getSimpleName();

    /**
     * Both lists are handed to their adapters in onCreate and are only cleared and refilled
     * afterwards, so the adapters and the activity always share the same instances.
     */
    private List<ClassesShowClassMessageUserListResponse.ClassMessageUser> readUsers = new ArrayList<>();
    private List<ClassesShowClassMessageUserListResponse.ClassMessageUser> unreadUsers = new ArrayList<>();
    private NotificationReadAdapter readAdapter;
    private NotificationReadAdapter unreadAdapter;
    private TextView readTitle;
    private TextView unreadTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_check_class_notification_people);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        readTitle = (TextView) findViewById(R.id.tv_read_title);
        unreadTitle = (TextView) findViewById(R.id.tv_unread_title);
        readAdapter = new NotificationReadAdapter(this, readUsers);
        unreadAdapter = new NotificationReadAdapter(this, unreadUsers);
        ((GridView) findViewById(R.id.gv_read)).setAdapter(readAdapter);
        ((GridView) findViewById(R.id.gv_unread)).setAdapter(unreadAdapter);

        ClassesShowClassMessageDetailResponse.MessageDetail message =
                (ClassesShowClassMessageDetailResponse.MessageDetail) getIntent().getSerializableExtra("message");
        // Before the request returns, both headings read 0 followed by their label.
        showCounts();
        loadUsers(message.getId());
    }

    private void loadUsers(int messageId) {
        ApiMessagesClassUsersRequest request = new ApiMessagesClassUsersRequest(Common.getInstance().getCurrentClassId(),
                messageId, new ResponseAdapter<ClassesShowClassMessageUserListResponse>() {
            @Override
            public void onResponse(ClassesShowClassMessageUserListResponse response) {
                // A null response or null user list leaves both grids and headings unchanged.
                if (response != null && response.getClassMessageUser() != null) {
                    readUsers.clear();
                    // Both lists are cleared before sorting, so a repeated response cannot add
                    // duplicates.
                    unreadUsers.clear();
                    // readType 为 1 表示已读
                    for (ClassesShowClassMessageUserListResponse.ClassMessageUser user : response.getClassMessageUser()) {
                        // Any readType other than 1, such as 0 or 2, puts the user in the unread
                        // list.
                        if (user.getReadType() == 1) {
                            readUsers.add(user);
                        } else {
                            unreadUsers.add(user);
                        }
                    }
                    readAdapter.notifyDataSetChanged();
                    unreadAdapter.notifyDataSetChanged();
                    // For example, 5 users of whom 3 have readType 1 give headings of 3 followed
                    // by people_read and 2 followed by people_unread.
                    showCounts();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showToastResource(R.string.internet_error);
            }
        });
        // Caching is off, so the read state is fetched fresh each time.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    private void showCounts() {
        readTitle.setText(readUsers.size() + getString(R.string.people_read));
        unreadTitle.setText(unreadUsers.size() + getString(R.string.people_unread));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_top_bar_back) {
            finish();
        }
    }
}
