/*
 * Shows the current user's class notifications in one list with two tabs: messages received for a
 * class and messages the user issued. On create it picks a title category, marks matching local
 * notification rows read, builds the views and requests the first page of received messages. Paged
 * Volley requests report to two listener classes, which fill the two lists, record the last loaded
 * page and clear the shared loading flag. That flag gates load-more and holds back pull-to-refresh
 * until the running request finishes. Swiping a row offers edit or delete, and a delete that
 * succeeds removes the row locally.
 */
package net.pellato.android.duxue.module.notification;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.daimajia.swipe.util.Attributes;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.request.ApiMessageClassRequest;
import net.pellato.android.duxue.entity.request.ApiMessagesRequest;
import net.pellato.android.duxue.entity.request.ApiMessagesTeacherRequest;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessagesResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherMessagesResponse;
import net.pellato.android.duxue.module.notification.adapter.ClassNotificationsAdapter;

public class MyNotificationsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Number of messages asked for per page; a page that comes back with fewer items than this
     * sets noMoreData.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * First page number; while pageNumber equals it, a response replaces the list instead of
     * appending to it.
     */
    private static final int INITIAL_PAGE = 1;

    /**
     * Tag attached to the issued-message and delete requests queued through VolleyUtil.
     */
    private static final String TAG = MyNotificationsActivity.class.getSimpleName();

    /**
     * 0 for the received tab and 1 for the issued tab, matching the order the tabs are added;
     * load-more, refresh, delete and result handling read it to pick which list to act on.
     */
    private int tabIndex;

    /**
     * Supplies the top bar title; onCreate fills it from the intent, from the cached home response
     * or from a theme string.
     */
    protected AppShowAppHomeResponse.Category category;

    /**
     * One adapter per list; the list view is switched between them when the tab changes.
     */
    public ClassNotificationsAdapter receivedAdapter;
    public ClassNotificationsAdapter issuedAdapter;
    private TextView titleView;
    /**
     * Becomes the list's empty view only when a received-message response arrives from the server,
     * not before.
     */
    private View emptyView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private TabLayout tabLayout;
    private LoadMoreListView listView;

    private Context context;

    /**
     * Class id from the intent, parsed to an Integer for each received-message request.
     */
    private String classId;

    // received messages
    private List<ClassesShowClassMessageDetailResponse.MessageDetail> receivedMessages = new ArrayList<>();
    // issued messages
    private List<ClassesShowClassMessageDetailResponse.MessageDetail> issuedMessages = new ArrayList<>();

    /**
     * Set when a page comes back short, null or without messages; blocks load-more until a
     * refresh, a tab change or an issue result clears it.
     */
    private boolean noMoreData = false;
    /**
     * True between a listener's onStart and onFinish; both request kinds share it.
     */
    private boolean loading = false;
    /**
     * Records a pull-to-refresh that arrived while a request was running; the next onFinish clears
     * it and refreshes.
     */
    private boolean refreshPending = false;

    /**
     * Last page appended for each tab; load-more asks for this value plus one.
     */
    private int receivedPage = INITIAL_PAGE;
    private int issuedPage = INITIAL_PAGE;

    /**
     * Page of the request in flight; response handlers read this field, not the request argument,
     * to decide between replace and append and to record the loaded page. Example: receivedPage 2
     * and the user scrolls to the end, so pageNumber becomes 3; a response with 10 items is
     * appended and receivedPage becomes 3.
     */
    private int pageNumber = INITIAL_PAGE;
    /**
     * Index of the row last tapped, in whichever list was shown.
     */
    private int selectedPosition = 0;

    private Handler handler = new Handler();

    /**
     * Marks the received row at selectedPosition as read and redraws the list.
     */
    private Runnable markReadRunnable = new Runnable() {
        @Override
        public void run() {
            receivedMessages.get(selectedPosition).setRead(true);
            receivedAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns which tab is shown: 0 for received, 1 for issued.
     */
    public int getTabIndex() {
        return tabIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_class_nofition);

        EventBus.getDefault().register(this);
        // Publishes this instance on the application object; onDestroy clears it only if it still
        // points here.
        MyApplication.getInstance().myNotificationsActivity = this;
        context = this;
        classId = getIntent().getStringExtra("class_id");

        category = (AppShowAppHomeResponse.Category) getIntent()
                .getSerializableExtra("categoryObject");

        // Fallback when the intent has no category or a nameless one: look for a cached home
        // category whose type is "14", otherwise build a default category named from the
        // classNotificationString theme attribute.
        if (category == null || TextUtils.isEmpty(category.getName())) {
            AppShowAppHomeResponse appShowAppHomeResponse = CacheUtil.getAppShowAppHome();
            if (appShowAppHomeResponse != null && appShowAppHomeResponse.getCategories() != null
                    && appShowAppHomeResponse.getCategories().size() > 0) {
                // The loop variable shadows the field, so the match is stored through
                // this.category.
                for (AppShowAppHomeResponse.Category category : appShowAppHomeResponse.getCategories()) {
                    if (category.getType().equals(String.valueOf(14))) {
                        this.category = category;
                        break;
                    }
                }
            }

            // Only a null category gets the default here. A nameless category from the intent with
            // no cached match stays nameless, and setupTopBar then uses the
            // class_notifications_title string instead.
            if (this.category == null) {
                // use default value
                this.category = new AppShowAppHomeResponse().new Category();
                this.category.setName(ThemeUtils.resolveThemeAttribute(this, R.attr.classNotificationString).string.toString());
            }
        }

        // Marks this user's unread "class_message" notifications as read before the list loads.
        // Rows match when class_id equals the current class id or 0. A SQLException is swallowed, so
        // the screen still opens with the rows left unread.
        try {
            Dao<Notification, Integer> dao = DatabaseHelper.getInstance().getDao(Notification.class);
            UpdateBuilder<Notification, Integer> updateBuilder = dao.updateBuilder();
            Where<Notification, Integer> where = updateBuilder.where();

            where.and(where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.or(where.eq("class_id", NormalUtil.getCurrentClassId()), where.eq("class_id", 0)),
                    where.eq("type", "class_message"), where.eq("read_status", false));

            // One UPDATE statement sets read_status true on every row the where clause matches.
            updateBuilder.updateColumnValue("read_status", true);
            updateBuilder.update();
        } catch (SQLException e) {
        }

        // class notification
        initViews();
        // Both receivedPage and pageNumber still hold INITIAL_PAGE here, so the first response
        // replaces the list.
        loadReceivedMessages(receivedPage);
    }

    /**
     * Queues a class-message request for the given page with caching on, so a cached copy can
     * reach onCacheResponse as well as the network result reaching onResponse. Unlike
     * loadIssuedMessages it does not check loading itself. Callers set the pageNumber field to the
     * same page first, because the response handlers read that field.
     */
    public void loadReceivedMessages(int pageNumber) {
        ApiMessageClassRequest classMessageRequest = new ApiMessageClassRequest(
                Integer.valueOf(this.classId), pageNumber, PAGE_SIZE, new ShowClassMessageResponseListener());
        classMessageRequest.setShouldCache(true);
        VolleyUtil.addRequest(classMessageRequest);
    }

    /**
     * The list view has to be set up first: setupTopBar uses the tab layout and the received
     * adapter created there.
     */
    private void initViews() {
        this.setupListView();
        this.setupTopBar();
    }

    public void setupListView() {
        this.listView = (LoadMoreListView) findViewById(R.id.lmlv_class_flips);
        this.emptyView = findViewById(R.id.empty);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // The resolved colour resource is used for all four colours of the refresh spinner.
        int highlightedTextColorId = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor).resourceId;
        swipeRefreshLayout.setColorScheme(highlightedTextColorId, highlightedTextColorId,
                highlightedTextColorId, highlightedTextColorId);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While another page is loading, the refresh waits until that request finishes.
                if (loading) {
                    refreshPending = true;
                    return;
                }
                refreshMessages();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The order of the tabs fixes tabIndex: position 0 is received and position 1 is issued.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.my_received));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.my_issue));

        this.listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loads the next page only while more data may exist, the current tab's list is
                // not empty and no request is running; pageNumber is set before the request so the
                // response appends.
                if (!noMoreData) {
                    if (tabIndex == 0 && receivedMessages.size() > 0) {
                        if (!loading) {
                            pageNumber = receivedPage + 1;
                            loadReceivedMessages(pageNumber);
                        }
                    } else if (tabIndex == 1 && issuedMessages.size() > 0) {
                        if (!loading) {
                            pageNumber = issuedPage + 1;
                            loadIssuedMessages(pageNumber);
                        }
                    }
                }
            }
        });

        listView.setDividerHeight(0);
        listView.setCacheColorHint(0);
        listView.setFooterDividersEnabled(true);
        listView.setSelector(R.color.transparent);

        // Opens the detail screen for the received message at the tapped position; positions past
        // the end of the received list do nothing.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < receivedMessages.size()) {
                    ClassesShowClassMessageDetailResponse.MessageDetail m = receivedMessages.get(position);

                    selectedPosition = position;

                    // Refreshes the footprint badge before the detail screen opens.
                    NormalUtil.updateFootprintBadge();
                    Intent intent = new Intent(context, MyNotificationDetailActivity.class);
                    intent.putExtra("message", m);
                    startActivity(intent);
                }
            }
        });

        // The adapters are built over the two list fields, which are only ever cleared and
        // refilled and never reassigned.
        receivedAdapter = new ClassNotificationsAdapter(this, receivedMessages, true);
        issuedAdapter = new ClassNotificationsAdapter(this, issuedMessages, true);
        listView.setAdapter(receivedAdapter);

        // Single mode lets only one swiped row of the received list be open at a time.
        receivedAdapter.setMode(Attributes.Mode.Single);
        receivedAdapter.setOnDeleteListener(new MyBaseSwipeAdapter.OnDeleteListener() {
            @Override
            public void onDeleteClick(int position) {
                // Deleting a received row always goes through the plain confirmation, which
                // deletes with scope 0.
                confirmDelete(receivedMessages.get(position), null);
                receivedAdapter.closeAllItems();
            }

            @Override
            public void onUndoClick(int position) {
                openEditMessage(receivedMessages.get(position));
                receivedAdapter.closeAllItems();
            }

            @Override
            public void onItemClick(int position) {
                ClassesShowClassMessageDetailResponse.MessageDetail m = receivedMessages.get(position);
                selectedPosition = position;

                // Marks the row read locally before opening the detail screen, so it already shows
                // as read when the user returns.
                if (!m.isRead()) {
                    receivedMessages.get(selectedPosition).setRead(true);
                    receivedAdapter.notifyDataSetChanged();
                }

                NormalUtil.updateFootprintBadge();
                Intent intent = new Intent(context, MyNotificationDetailActivity.class);
                intent.putExtra("message", m);
                startActivity(intent);
            }
        });

        issuedAdapter.setOnDeleteListener(new MyBaseSwipeAdapter.OnDeleteListener() {
            @Override
            public void onDeleteClick(int position) {
                // An issued message with no classes or exactly one class gets a plain
                // confirmation; a message sent to several classes gets a choice between deleting
                // it from all classes (scope 1) or from this class only (scope 0).
                if (issuedMessages.get(position).getClasses() == null
                        || issuedMessages.get(position).getClasses().isEmpty()
                        || issuedMessages.get(position).getClasses().size() == 1) {
                    confirmDelete(issuedMessages.get(position), null);
                } else {
                    showDeleteOptions(issuedMessages.get(position), null);
                }

                issuedAdapter.closeAllItems();
            }

            @Override
            public void onUndoClick(int position) {
                openEditMessage(issuedMessages.get(position));
                issuedAdapter.closeAllItems();
            }

            @Override
            public void onItemClick(int position) {
                ClassesShowClassMessageDetailResponse.MessageDetail m = issuedMessages.get(position);
                // Here selectedPosition indexes the issued list.
                selectedPosition = position;

                NormalUtil.updateFootprintBadge();
                Intent intent = new Intent(context, MyNotificationDetailActivity.class);
                intent.putExtra("message", m);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens the message editor with the message's is_activity flag and id; it is started without a
     * request code, so onActivityResult does not reload after an edit.
     */
    private void openEditMessage(ClassesShowClassMessageDetailResponse.MessageDetail message) {
        // jump to create message
        Intent intent = new Intent(this, CreateMessagesActivity.class);
        intent.putExtra("is_activity", message.getIsActivity());
        intent.putExtra("message_id", message.getId());
        startActivity(intent);
    }

    /**
     * The title is the category name when it is not empty, otherwise the class_notifications_title
     * string.
     */
    public void setupTopBar() {
        titleView = (TextView) this.findViewById(R.id.tv_top_bar_title);
        Logger.d(getResources().getString(R.string.class_notifications_title));
        if (category != null && !TextUtils.isEmpty(category.getName()))
            titleView.setText(category.getName());
        else
            titleView.setText(getResources().getString(R.string.class_notifications_title));

        ImageView backBtn = (ImageView) this.findViewById(R.id.iv_top_bar_back);
        backBtn.setOnClickListener(this);
        View rightView = this.findViewById(R.id.tv_top_bar_right);

        // Tab switching and the issue button work only when there is a current user whose type is
        // 1.
        if (Common.getInstance().getCurrentUser() != null) {
            if (Common.getInstance().getCurrentUserType() == 1) {
                rightView.setOnClickListener(this);
                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // A tab switch resets paging and noMoreData, shows that tab's adapter,
                        // reloads its first page and closes any open swipe row on the adapter
                        // being hidden.
                        noMoreData = false;

                        tabIndex = tab.getPosition();
                        pageNumber = INITIAL_PAGE;

                        if (tabIndex == 0) {
                            listView.setAdapter(receivedAdapter);
                            loadReceivedMessages(INITIAL_PAGE);
                            issuedAdapter.closeAllItems();
                        } else {
                            listView.setAdapter(issuedAdapter);
                            loadIssuedMessages(INITIAL_PAGE);
                            receivedAdapter.closeAllItems();
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
            } else {
                // For other user types the issue button and the tab row are hidden and swiping on
                // received rows is turned off.
                rightView.setVisibility(View.GONE);
                findViewById(R.id.rl_tabs).setVisibility(View.GONE);

                receivedAdapter.setSwipeEnabled(false);
                receivedAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                this.finish();
                break;
            case R.id.tv_top_bar_right:
                showIssueChooser();
                break;
            default:
                break;
        }
    }

    /**
     * Both choices open CreateMessagesActivity for REQUEST_CODE_15, with is_activity 0 for the
     * teacher option and 1 for the student option; a RESULT_OK from it reloads the list in
     * onActivityResult.
     */
    private void showIssueChooser() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_choose_issue, null);
        contentView.findViewById(R.id.tv_teacher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyNotificationsActivity.this, CreateMessagesActivity.class);
                intent.putExtra("is_activity", 0);
                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_15);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.tv_student).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyNotificationsActivity.this, CreateMessagesActivity.class);
                intent.putExtra("is_activity", 1);
                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_15);
                dialog.dismiss();
            }
        });

        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * Reloads page 1 of the current tab; since pageNumber becomes INITIAL_PAGE, the response
     * replaces the list.
     */
    private void refreshMessages() {
        pageNumber = INITIAL_PAGE;
        noMoreData = false;

        if (tabIndex == 0)
            loadReceivedMessages(pageNumber);
        else
            loadIssuedMessages(pageNumber);
    }

    /**
     * Does nothing while any request is running. The class id comes from Common, not from the
     * classId field that received requests use.
     */
    private void loadIssuedMessages(int page) {
        if (!loading) {
            ApiMessagesTeacherRequest teachersShowTeacherMessagesRequest = new ApiMessagesTeacherRequest(
                    Common.getInstance().getCurrentClassId(), page, PAGE_SIZE, new TeachersShowTeacherMessagesResponseListener());
            teachersShowTeacherMessagesRequest.setShouldCache(true);
            VolleyUtil.addRequest(teachersShowTeacherMessagesRequest, TAG);
        }
    }

    /**
     * On OK, deletes with scope 0 only when fakeMessageId is empty; both calls in this class pass
     * null.
     */
    private void confirmDelete(final ClassesShowClassMessageDetailResponse.MessageDetail message, final String fakeMessageId) {
        new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.are_you_want_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (TextUtils.isEmpty(fakeMessageId))
                            deleteMessage(message, 0);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }

    /**
     * Item 0 deletes the message from all classes (scope 1), item 1 deletes it from this class
     * only (scope 0), and item 2 only closes the dialog.
     */
    private void showDeleteOptions(final ClassesShowClassMessageDetailResponse.MessageDetail message, final String fakeMessageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.are_you_want_delete);
        String[] items = {
                getString(R.string.delete_all_class_this_message),
                getString(R.string.delete_this_class_this_message),
                getString(R.string.cancel)
        };

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        deleteMessage(message, 1);
                        break;
                    case 1:
                        deleteMessage(message, 0);
                        break;
                    case 2:
                        break;
                }
            }
        });

        builder.create().show();
    }

    /**
     * Sends a delete request for the message id in the current class with the given scope and
     * caching off, since the result must come from the server.
     */
    private void deleteMessage(final ClassesShowClassMessageDetailResponse.MessageDetail message, int scope) {
        ApiMessagesRequest apiMessagesDeleteRequest = new ApiMessagesRequest(
                Common.getInstance().getCurrentClassId(), message.getId(), scope, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleDeleteResult((ResultResponse) response);
            }

            @Override
            public void onCacheResponse(Object response) {
                onDeleteAck((ResultResponse) response);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onErrorResponse(VolleyError me) {
                // Shows the server's error text when the error carries one, otherwise a generic
                // network error.
                if (me instanceof CustomError) {
                    CustomError customError = (CustomError) me;
                    if (customError.getResponse() != null && customError.getResponse().getError() != null
                            && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }

            // Cached delete results are ignored.
            public void onDeleteAck(ResultResponse response) {
            }

            public void handleDeleteResult(ResultResponse response) {
                // On success, removes the message from the current tab's list and empties the
                // other list, so the other tab loads again from page 1 when it is next selected.
                if (response != null && response.isStatus()) {
                    if (tabIndex == 0) {
                        // Removes by object; the message passed in is the instance taken from this
                        // list.
                        receivedMessages.remove(message);
                        issuedMessages.clear();
                    } else {
                        issuedMessages.remove(message);
                        receivedMessages.clear();
                    }

                    receivedAdapter.notifyDataSetChanged();
                    issuedAdapter.notifyDataSetChanged();
                    Toast.makeText(MyApplication.getInstance(),
                            R.string.notification_have_done_delete, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(MyApplication.getInstance(),
                            R.string.notification_delete_fail, Toast.LENGTH_SHORT).show();
            }
        });
        apiMessagesDeleteRequest.setShouldCache(false);
        VolleyUtil.addRequest(apiMessagesDeleteRequest, TAG);
    }

    /**
     * Handles Object events posted on the default EventBus by setting clickRead on the received
     * row at selectedPosition, so it needs a selected index that is valid in the received list.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(Object event) {
        receivedMessages.get(selectedPosition).setClickRead(true);
        receivedAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a new message is issued, resets paging and noMoreData, reloads the current tab
        // from page 1 and empties the other tab's list.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_15) {
                pageNumber = INITIAL_PAGE;
                noMoreData = false;

                if (tabIndex == 0) {
                    loadReceivedMessages(pageNumber);
                    issuedMessages.clear();
                } else {
                    loadIssuedMessages(pageNumber);
                    receivedMessages.clear();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unregisters from the bus; the application reference is cleared only if it still points to
     * this instance, so a newer instance keeps its reference.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (MyApplication.getInstance().myNotificationsActivity == this) {
            MyApplication.getInstance().myNotificationsActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Receives issued-message pages and keeps the issued list, issuedPage and the shared loading
     * state up to date.
     */
    private class TeachersShowTeacherMessagesResponseListener implements ResponseListener {
        @Override
        public void onResponse(Object response) {
            appendTeacherMessages((TeachersShowTeacherMessagesResponse) response);
        }

        @Override
        public void onCacheResponse(Object response) {
            // A cached page is applied only while pageNumber is page 1, and then replaces the
            // list; cached later pages are ignored.
            applyTeacherMessages((TeachersShowTeacherMessagesResponse) response);
        }

        /**
         * Marks a request as running and shows the refresh spinner.
         */
        @Override
        public void onStart() {
            loading = true;
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        public void onErrorResponse(VolleyError me) {
            if (me instanceof CustomError) {
                CustomError customError = (CustomError) me;
                if (customError.getResponse() != null && customError.getResponse().getError() != null
                        && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        /**
         * Clears loading and the spinner, then runs any refresh that was held back while this
         * request was running.
         */
        @Override
        public void onFinish() {
            loading = false;
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
            if (refreshPending) {
                refreshPending = false;
                refreshMessages();
            }
        }

        public void applyTeacherMessages(TeachersShowTeacherMessagesResponse response) {
            if (pageNumber == INITIAL_PAGE) {
                if (response != null && response.getMessages() != null) {
                    issuedMessages.clear();
                    issuedMessages.addAll(response.getMessages());
                    issuedAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Example: page 1 returns 7 messages, so noMoreData is set, the list is replaced by those
         * 7 and issuedPage becomes 1. A null response or a null message list only sets noMoreData.
         */
        public void appendTeacherMessages(TeachersShowTeacherMessagesResponse response) {
            if (response != null && response.getMessages() != null) {
                if (response.getMessages().size() < PAGE_SIZE)
                    noMoreData = true;

                if (pageNumber == INITIAL_PAGE)
                    issuedMessages.clear();

                issuedMessages.addAll(response.getMessages());
                issuedAdapter.notifyDataSetChanged();
                issuedPage = pageNumber;
            } else {
                noMoreData = true;
            }
        }
    }

    /**
     * Receives received-message pages. It works like the issued listener but fills
     * receivedMessages and receivedPage.
     */
    public class ShowClassMessageResponseListener implements ResponseListener {
        @Override
        public void onResponse(Object responseObject) {
            appendClassMessages((ClassesShowClassMessagesResponse) responseObject);
        }

        @Override
        public void onCacheResponse(Object responseObject) {
            applyClassMessages((ClassesShowClassMessagesResponse) responseObject);
        }

        @Override
        public void onStart() {
            loading = true;
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        public void onErrorResponse(VolleyError me) {
            if (me instanceof CustomError) {
                CustomError customError = (CustomError) me;
                if (customError.getResponse() != null && customError.getResponse().getError() != null
                        && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
            loading = false;
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
            if (refreshPending) {
                refreshPending = false;
                refreshMessages();
            }
        }

        /**
         * Cached data replaces the list only while the first page is being loaded.
         */
        public void applyClassMessages(ClassesShowClassMessagesResponse response) {
            if (pageNumber == INITIAL_PAGE) {
                if (response != null && response.getMessages() != null) {
                    receivedMessages.clear();
                    receivedMessages.addAll(response.getMessages());
                    receivedAdapter.notifyDataSetChanged();
                }
            }
        }

        public void appendClassMessages(ClassesShowClassMessagesResponse response) {
            // Attaching the empty view here means it can only show after a server response for
            // received messages.
            listView.setEmptyView(emptyView);

            // Example: load-more sets pageNumber to 3 and the server returns 10 messages; they are
            // appended, noMoreData stays false and receivedPage becomes 3.
            if (response != null && response.getMessages() != null) {
                if (response.getMessages().size() < PAGE_SIZE)
                    noMoreData = true;

                if (pageNumber == INITIAL_PAGE)
                    receivedMessages.clear();

                receivedMessages.addAll(response.getMessages());
                receivedAdapter.notifyDataSetChanged();
                receivedPage = pageNumber;
            } else {
                noMoreData = true;
            }
        }
    }
}
