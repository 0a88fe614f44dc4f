/*
 * Lists school notices for the current class page by page, with pull-to-refresh and loading of
 * more pages on scroll. onCreate registers on EventBus and in an application-wide field, resolves
 * the category whose name titles the screen, builds the views and requests page 1. Every request
 * reports to a ShowSchoolMessageResponseListener, which shares the messages list, the page
 * counters and the loading and noMoreData flags with the scroll and refresh handlers. A cached
 * first page replaces the list and network pages append to it. Each network reply also marks the
 * user's unread school notices read in the local database. Tapping a row opens the detail screen,
 * whose posted event marks that row read.
 */
package net.pellato.android.duxue.module.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.widget.adapter.NotificationListAdapter;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.entity.request.ApiMessagesSchoolRequest;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.entity.response.AppShowSchoolMessagesListResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;

/**
 * 学校通知列表
 *
 */
public class SchoolNotificationsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Holds this activity so the anonymous listeners and the adapter can use it as a Context.
     */
    private Context context;

    /**
     * Only its name is read, for the top bar title.
     */
    protected AppShowAppHomeResponse.Category category;

    private LoadMoreListView listView;
    public NotificationListAdapter adapter;
    /**
     * This same list instance is shared with the adapter. It is only mutated in place and followed
     * by notifyDataSetChanged, never reassigned.
     */
    private List<ClassesShowClassMessageDetailResponse.MessageDetail> messages = new ArrayList<ClassesShowClassMessageDetailResponse.MessageDetail>();

    /**
     * Set when a page comes back short or empty; only pull-to-refresh clears it.
     */
    private boolean noMoreData = false;
    /**
     * True from requestMessages until onFinish, which keeps scroll events from starting a second
     * request while one is in flight.
     */
    private boolean loading = false;

    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 10;

    /**
     * lastLoadedPage is the last page whose network reply arrived, and currentPage is the page
     * being requested. After page 2 arrives, lastLoadedPage is 2 and the next scroll asks for 3.
     */
    private int lastLoadedPage = FIRST_PAGE;
    private int currentPage = FIRST_PAGE;
    /**
     * Index of the last tapped row, read by the EventBus handler when the detail screen reports
     * back.
     */
    private int clickedPosition = 0;

    private View emptyView;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);

        setContentView(R.layout.favorite_rec);
        // Cleared in onDestroy only while it still points at this instance, so a newer screen's
        // registration survives.
        MyApplication.getInstance().schoolNotificationsActivity = this;

        EventBus.getDefault().register(this);
        context = this;
        if (getIntent().hasExtra("categoryObject") && null != getIntent().getSerializableExtra("categoryObject")) {
            category = (AppShowAppHomeResponse.Category) getIntent().getSerializableExtra("categoryObject");
        }
        // A missing or nameless category falls back to the cached home response, and then to a new
        // one named from the theme attribute.
        if (null == category || TextUtils.isEmpty(category.getName())) {
            AppShowAppHomeResponse appShowAppHomeResponse = CacheUtil.getAppShowAppHome();
            if (appShowAppHomeResponse != null && appShowAppHomeResponse.getCategories() != null && appShowAppHomeResponse.getCategories().size() > 0) {
                for (AppShowAppHomeResponse.Category item : appShowAppHomeResponse.getCategories()) {
                    // Picks the first category whose type string equals "12".
                    if (item.getType().equals(String.valueOf(12))) {
                        category = item;
                        break;
                    }
                }
            }
            if (null == category) {
                // Category is an inner class, so it needs an enclosing AppShowAppHomeResponse
                // instance to be created.
                category = new AppShowAppHomeResponse().new Category();
                category.setName(ThemeUtils.resolveThemeAttribute(this, R.attr.schoolNotificationString).string.toString());
            }
        }
        setupViews();
        requestMessages(lastLoadedPage);
    }

    /**
     * Callers set currentPage before calling, because the listener compares it with FIRST_PAGE to
     * decide between replacing and appending.
     */
    public void requestMessages(int page) {
        ApiMessagesSchoolRequest request = new ApiMessagesSchoolRequest(Common.getInstance().getCurrentClass().getAppId(), page, PAGE_SIZE, new ShowSchoolMessageResponseListener());
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
        loading = true;
        refreshLayout.setRefreshing(true);
    }

    private void setupViews() {
        initTopBar();
        initViews();
    }

    public void initViews() {
        emptyView = findViewById(R.id.empty);
        this.listView = (LoadMoreListView) findViewById(R.id.lmlv_class_flips);
        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        int color = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor).resourceId;
        refreshLayout.setColorSchemeResources(color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resets paging for a fresh first page. lastLoadedPage stays as it is until the
                // reply arrives.
                currentPage = FIRST_PAGE;
                noMoreData = false;
                requestMessages(currentPage);
            }

        });

        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // An empty list blocks loading page 2 before page 1 exists, and the loading flag
                // stops duplicate requests while scrolling.
                if (!noMoreData && messages.size() > 0 && !loading) {
                    currentPage = lastLoadedPage + 1;
                    requestMessages(currentPage);
                }
            }
        });
        listView.setDividerHeight(0);
        listView.setCacheColorHint(0);
        listView.setFooterDividersEnabled(true);
        listView.setSelector(R.color.transparent);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClassesShowClassMessageDetailResponse.MessageDetail message = messages.get(position);
                // Marks the row read in the shared list before the detail screen opens; the
                // EventBus handler later repeats this and redraws.
                messages.get(position).setRead(true);
                clickedPosition = position;

                Intent intent = new Intent(context, SchoolNotificationDetailActivity.class);
                // The row object travels as a Serializable extra, and the detail screen finishes
                // if it arrives null.
                intent.putExtra("message", message);
                startActivity(intent);
            }
        });
        adapter = new NotificationListAdapter(context, messages, false);
        listView.setAdapter(adapter);
    }

    /**
     * Init top bar
     */
    public void initTopBar() {
        ((TextView) findViewById(R.id.tv_top_bar_title)).setText(category.getName());
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        (findViewById(R.id.tv_top_bar_right)).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
        }
    }

    /**
     * Receives any object posted on the default bus, including the Boolean from the detail screen.
     * It marks the row at clickedPosition read and refreshes the list.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(Object object) {
        messages.get(clickedPosition).setRead(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (MyApplication.getInstance().schoolNotificationsActivity == this) {
            MyApplication.getInstance().schoolNotificationsActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Collects the app id of every class the user belongs to. The result is an empty set when the
     * class list is null, and duplicate ids collapse.
     */
    private Set getSchoolAppIds() {
        Set schoolAppIds = new HashSet();
        List<SchoolClass> classes = Common.getInstance().getAllClasses().getAll();
        if (classes != null) {
            for (SchoolClass clazz : classes) {
                schoolAppIds.add(clazz.getAppId());
            }
        }
        return schoolAppIds;
    }

    public class ShowSchoolMessageResponseListener implements ResponseListener {

        @Override
        public void onResponse(Object response) {
            updateMessageList((AppShowSchoolMessagesListResponse) response);
        }

        @Override
        public void onCacheResponse(Object response) {
            // A cached reply only replaces the list, and only for the first page.
            replaceMessages((AppShowSchoolMessagesListResponse) response);
        }

        @Override
        public void onStart() {

        }

        public void replaceMessages(AppShowSchoolMessagesListResponse response) {
            // Restricting this to page 1 keeps a cached later page from wiping the pages already
            // appended.
            if (currentPage == FIRST_PAGE && response != null && response.getMessages() != null) {
                messages.clear();
                messages.addAll(response.getMessages());
                adapter.notifyDataSetChanged();
            }
        }

        public void updateMessageList(AppShowSchoolMessagesListResponse response) {

            // The empty view is attached only once a network reply arrives, so it is not shown
            // while the first load is running.
            listView.setEmptyView(emptyView);
            // 将当前用户各班级未读的学校通知标为已读
                try {
                    // Sets read_status to true on every Notification row matching all four
                    // conditions. A SQLException is caught, and the list update below still runs.
                    UpdateBuilder build = DatabaseHelper.getInstance().getDao(Notification.class).updateBuilder();
                    Where where = build.where();
                    where.and(
                            where.in("app_id", getSchoolAppIds()),
                            where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                            where.eq("type", "school_news"),
                            where.eq("read_status", false)
                    );
                    build.updateColumnValue("read_status", true);
                    build.update();
                } catch (SQLException e) {
                }

            if (response != null && response.getMessages() != null) {
                // A page of 7 items against PAGE_SIZE 10 ends paging. A full page of 10 allows one
                // more request, which may return 0 items and end it then.
                if (response.getMessages().size() < PAGE_SIZE) {
                    noMoreData = true;
                }
                // A network first page clears the list, replacing any cached copy or older pages.
                if (currentPage == FIRST_PAGE) {
                    messages.clear();
                }
                messages.addAll(response.getMessages());
                adapter.notifyDataSetChanged();
                // Advances only on a usable reply, so after a failure the next scroll asks for the
                // same page again.
                lastLoadedPage = currentPage;
            } else {
                // A null reply or null message list also stops further paging until a refresh.
                noMoreData = true;
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof CustomError) {
                final CustomError customError = (CustomError) error;
                if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null
                        && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            } else {

                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish() {
            // Runs after success or failure, reopening scroll loads and stopping the refresh
            // spinner.
            loading = false;
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }

    }

}
