/*
 * Shows a student's messages as a paged list with pull-to-refresh and load-more on scroll. Both
 * the refresh listener and the last-item listener set currentPage and then call loadMessages,
 * which sends a cached request. The response callback replaces the list on the first page and
 * appends on later pages. It sets noMoreData when a page comes back short, and records lastPage.
 * The loading flag, held between onStart and onFinish, keeps scrolling from starting a second load
 * while one is running.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.request.ApiYunduoMessagesRequest;
import net.pellato.android.duxue.entity.response.ApiYunduoMessagesResponse;
import net.pellato.android.duxue.module.home.exercise.adapter.MessageAdapter;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Page numbers start at 1; PAGE_SIZE is both the requested page size and the threshold for
     * detecting the last page.
     */
    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 10;
    
    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;
    private MessageAdapter adapter;
    
    /**
     * True from a request's onStart until its onFinish; load-more is refused while set.
     */
    private boolean loading;
    /**
     * Set once a null or short page arrives; only pull-to-refresh clears it again.
     */
    private boolean noMoreData;
    private int currentPage = FIRST_PAGE;
    /**
     * Last page whose response was applied. Load-more asks for lastPage + 1, so a failed page is
     * asked for again: with pages 1 and 2 loaded, a scroll requests 3, and if 3 fails the next
     * scroll requests 3 again.
     */
    private int lastPage = FIRST_PAGE;
    
    private TextView titleView;
    private int studentId;

    /**
     * Shared with the adapter and changed in place, so notifyDataSetChanged is enough to show new
     * items.
     */
    private List<ApiYunduoMessagesResponse.Message> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fence);

        // Without a "student_id" extra, the current class uid from Common is used.
        studentId = getIntent().getIntExtra("student_id", Common.getInstance().getCurrentClassUid());
        initViews();
    }
    
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(getIntent().getStringExtra("title"));

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_right).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.tv_empty_view)).setText(R.string.no_message);

        adapter = new MessageAdapter(this, messages);
        listView = (LoadMoreListView) findViewById(R.id.lv);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.dark_brown);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                // The list is not cleared here; the old items stay visible until the first page's
                // response replaces them.
                currentPage = FIRST_PAGE;
                noMoreData = false;

                loadMessages();
            }
        });

        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The size check stops load-more from firing on an empty list before the first
                // page has arrived.
                if (!noMoreData && messages.size() > 0 && !loading) {
                    currentPage = lastPage + 1;

                    loadMessages();
                }
            }
        });

        loadMessages();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_top_bar_back:
            onBackPressed();
            break;

        default:
            break;
        }
    }
    
    public void loadMessages() {
        ApiYunduoMessagesRequest request = new ApiYunduoMessagesRequest(studentId, currentPage, PAGE_SIZE, new ResponseAdapter<ApiYunduoMessagesResponse>() {
            @Override
            public void onStart() {
                loading = true;

                refreshLayout.setRefreshing(true);
            }
            
            @Override
            public void onResponse(ApiYunduoMessagesResponse response) {
                // A null response ends paging without touching the list or lastPage.
                if (response == null || response.getMessages() == null) {
                    noMoreData = true;
                    return;
                }

                // For example, 7 items on a page of 10 marks the end, so further scrolling sends
                // no requests.
                if (response.getMessages().size() < PAGE_SIZE) noMoreData = true;
                // Page 1 comes from either a refresh or the initial load, so it replaces
                // everything shown.
                if (currentPage == FIRST_PAGE) messages.clear();
                messages.addAll(response.getMessages());
                adapter.notifyDataSetChanged();

                lastPage = currentPage;
            }

            @Override
            public void onFinish() {
                loading = false;

                // Stops the spinner that onStart turned on, whether the request succeeded or
                // failed.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }
    
}
