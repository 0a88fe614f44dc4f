/*
 * Shows the current class's teacher messages as a paged list with pull-to-refresh, load-on-scroll
 * and long-press edit or delete actions. initList requests page 1, the last-item listener requests
 * the page after lastLoadedPage, and a pull-to-refresh restarts from page 1. Every list request
 * reports to TeachersShowTeacherMessagesResponseListener, whose onStart and onFinish set and clear
 * the loading flag that gates new loads, and onFinish replays a refresh held back in
 * refreshPending. A cached page-1 result fills the list early, and the network result then appends
 * a page or, for page 1, replaces the list. A delete is confirmed first and removes the row only
 * when the server reports success.
 */
package net.pellato.android.duxue.module.notification;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.widget.adapter.MessageManagementListAdapter;

import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.LoadMoreListView.OnLastItemVisibleListener;
import net.pellato.android.duxue.entity.request.ApiMessagesRequest;
import net.pellato.android.duxue.entity.request.ApiMessagesTeacherRequest;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse.MessageDetail;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherMessagesResponse;

/**
 * The activity is the click listener for the back and delete buttons wired up in initViews.
 */
public class MessageManagementActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = MessageManagementActivity.class.getSimpleName();

    private static final int FIRST_PAGE = 1;
    /**
     * Items requested per page; a page that returns fewer than this marks the end of the data.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Page number of the last network response that was appended. Scroll loads ask for
     * lastLoadedPage + 1, so if page 2 fails this stays 1 and the next scroll asks for page 2
     * again.
     */
    private int lastLoadedPage = FIRST_PAGE;
    /**
     * Page of the request most recently sent. The response handlers read it to decide whether to
     * clear the list, so it must be set before loadMessages is called.
     */
    private int currentPage = FIRST_PAGE;
    /**
     * Set by a short or empty page and blocks scroll loads until a refresh clears it.
     */
    private boolean noMoreData = false;
    /**
     * True from the list listener's onStart until its onFinish.
     */
    private boolean loading = false;
    /**
     * Marks a pull-to-refresh that arrived during a load; onFinish runs it.
     */
    private boolean refreshPending = false;

    private TextView titleText;
    private ImageView deleteButton;
    private RelativeLayout editControlLayout;
    private TextView selectCountText;

    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private LoadMoreListView listView;
    /**
     * Backing list for the adapter; rows are found by position in it. selectedMessages holds the
     * rows ticked in edit mode.
     */
    private ArrayList<MessageDetail> messages;
    private ArrayList<MessageDetail> selectedMessages;
    private boolean editMode = false;

    private MessageManagementListAdapter messageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_teacher_messages_management);

        // initViews must run first because initList uses listView, which initViews assigns.
        initViews();
        initList();
    }

    private void initViews() {
        ImageView backBtn = (ImageView) findViewById(R.id.iv_top_bar_back);
        backBtn.setOnClickListener(this);

        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);
        selectCountText = (TextView) findViewById(R.id.tv_select_count);
        editControlLayout = (RelativeLayout) findViewById(R.id.rl_edit_control);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // The resource id of the theme's highlightedTextColor attribute is used for all four
        // spinner colours.
        int mainColor = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor).resourceId;
        refreshLayout.setColorScheme(mainColor, mainColor, mainColor, mainColor);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts paging from page 1 and clears the end-of-data mark
                // set by an earlier short page. While another page is loading, the refresh waits
                // until that request finishes.
                if (loading) {
                    refreshPending = true;
                    return;
                }
                currentPage = FIRST_PAGE;
                noMoreData = false;
                loadMessages(currentPage);
            }
        });

        emptyView = findViewById(R.id.empty);
        listView = (LoadMoreListView) findViewById(R.id.lmlv_messages);
        listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Loads the next page only when the last page was full, the list is not empty and
                // no request is running. The non-empty check keeps this from firing before page 1
                // has filled the list.
                if (!noMoreData && messages.size() > 0 && !loading) {
                    // Derived from the last page that arrived, not from currentPage. For example,
                    // after pages 1 and 2 arrive this requests page 3.
                    currentPage = lastLoadedPage + 1;
                    loadMessages(currentPage);
                }
            }
        });
    }

    /**
     * Opened by a long press on a row; offers editing or deleting that message. The dialog reuses
     * a layout and replaces its title and button texts.
     */
    public void showActionDialog(final MessageDetail message) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dlg_manage_growth_file, null);
        TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_title.setText(R.string.notification_manager);
        TextView tv_edit = (TextView) v.findViewById(R.id.tv_edit);
        tv_edit.setText(R.string.editing);
        TextView tv_delete = (TextView) v.findViewById(R.id.tv_delete);
        tv_delete.setText(R.string.delete_collection);
        tv_edit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageManagementActivity.this, CreateMessagesActivity.class);
                // Only the message id is passed to the edit screen.
                intent.putExtra("message_id", message.getId());
                startActivity(intent);
                dialog.dismiss();
            }
        });
        tv_delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action dialog closes at once; the delete itself waits for the separate
                // confirmation dialog.
                confirmDelete(message);
                dialog.dismiss();
            }
        });
        dialog.setContentView(v);
        dialog.show();
    }

    private void confirmDelete(final MessageDetail message) {
        // Only the positive button sends the delete; the negative button just closes the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.are_you_want_delete).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMessage(message);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    /**
     * Sends a delete for one message of the current class. The list changes only after a response
     * whose status is true; a null or false result shows the failure toast and keeps the row.
     */
    private void deleteMessage(final MessageDetail message) {
        ApiMessagesRequest apiMessagesRequest = new ApiMessagesRequest(Common.getInstance().getCurrentClassId(),
                                                                       message.getId(), 1, new ResponseListener() {

                                                                           @Override
                                                                           public void onResponse(Object response) {
                                                                               ResultResponse result = (ResultResponse) response;
                                                                               if (result != null && result.isStatus()) {
                                                                                   // Removes the same object that was long-pressed, so
                                                                                   // the right row goes even if other rows moved.
                                                                                   messages.remove(message);
                                                                                   messageAdapter.notifyDataSetChanged();
                                                                                   Toast.makeText(MyApplication.getInstance(),
                                                                                                  R.string.notification_have_done_delete,
                                                                                                  Toast.LENGTH_SHORT).show();
                                                                               } else {

                                                                                   Toast.makeText(MyApplication.getInstance(),
                                                                                                  R.string.notification_delete_fail,
                                                                                                  Toast.LENGTH_SHORT).show();
                                                                               }
                                                                           }

                                                                           @Override
                                                                           public void onErrorResponse(
                                                                                   VolleyError error) {

                                                                               // A server error text from a CustomError is shown
                                                                               // when present; any other error, or a CustomError
                                                                               // without text, shows the generic network error.
                                                                               if (error instanceof CustomError) {
                                                                                   CustomError ce = (CustomError) error;
                                                                                   if (ce != null && ce.getResponse() != null && ce.getResponse().getError() != null && !TextUtils.isEmpty(ce.getResponse().getError().getError())) {
                                                                                       Toast.makeText(MyApplication.getInstance(), ce.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                                                                                       return;
                                                                                   }
                                                                               }
                                                                               Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();

                                                                           }

                                                                           @Override
                                                                           public void onCacheResponse(Object response) {
                                                                           }

                                                                           @Override
                                                                           public void onStart() {
                                                                           }

                                                                           @Override
                                                                           public void onFinish() {
                                                                           }

                                                                       });
        // Caching is off for the delete, so its answer always comes from the network.
        apiMessagesRequest.setShouldCache(false);
        VolleyUtil.addRequest(apiMessagesRequest, TAG);
    }

    private void initList() {
        messages = new ArrayList<ClassesShowClassMessageDetailResponse.MessageDetail>();
        selectedMessages = new ArrayList<ClassesShowClassMessageDetailResponse.MessageDetail>();
        // messages is handed to the adapter here; later code changes it in place and calls
        // notifyDataSetChanged rather than passing a new list.
        messageAdapter = new MessageManagementListAdapter(this, messages);
        listView.setAdapter(messageAdapter);

        listView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showActionDialog(messages.get(position));
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap toggles the row's checkbox and keeps selectedMessages in
                // step; otherwise it opens the message's detail screen.
                if (editMode) {
                    CheckBox c = (CheckBox) view.findViewById(R.id.checkBox);
                    c.toggle();
                    if (c.isChecked()) {
                        selectedMessages.add(messages.get(position));
                    } else {
                        selectedMessages.remove(messages.get(position));
                    }
                    // The count text is the size of selectedMessages placed between two string
                    // resources.
                    selectCountText.setText(getString(R.string.have_done_choice) + selectedMessages.size() + getString(R.string.ge));
                } else {
                    Intent intent = new Intent(MessageManagementActivity.this, MyNotificationDetailActivity.class);
                    intent.putExtra("message", messages.get(position));
                    startActivity(intent);
                }
            }
        });
        // Initial load with currentPage still at FIRST_PAGE.
        loadMessages(currentPage);
    }

    /**
     * Requests one page of the current class's messages with PAGE_SIZE items and hands the result
     * to a new listener instance.
     */
    private void loadMessages(int pageNum) {
        // This guard only takes effect once onStart has set loading. A refresh during a load
        // waits in refreshPending until that load finishes.
        if (!loading) {
            ApiMessagesTeacherRequest apiMessagesTeacherRequest = new ApiMessagesTeacherRequest(Common.getInstance()
                                                                                                       .getCurrentClassId(),
                                                                                                pageNum, PAGE_SIZE,
                                                                                                new TeachersShowTeacherMessagesResponseListener());
            // Caching is turned on for the list request, and onCacheResponse below can fill page 1
            // before onResponse arrives.
            apiMessagesTeacherRequest.setShouldCache(true);
            VolleyUtil.addRequest(apiMessagesTeacherRequest, TAG);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Handles every list request. onStart and onFinish keep the loading flag and spinner in step,
     * while the response handlers fill the list according to currentPage.
     */
    private class TeachersShowTeacherMessagesResponseListener implements ResponseListener {

        @Override
        public void onResponse(Object response) {
            appendMessages((TeachersShowTeacherMessagesResponse) response);
        }

        @Override
        public void onCacheResponse(Object response) {
            // A cached result only ever replaces the list, and only for page 1.
            replaceMessages((TeachersShowTeacherMessagesResponse) response);
        }

        @Override
        public void onStart() {
            // Setting loading here is what makes loadMessages and the scroll listener skip new
            // requests while this one runs.
            loading = true;
            refreshLayout.setRefreshing(true);
        }

        // Only the first page is replaced from this early result
        public void replaceMessages(TeachersShowTeacherMessagesResponse response) {
            // The network result then clears and refills page 1, so a cached 10 items followed by
            // a network 10 items leaves 10 rows, not 20. A cached page 2 is ignored so it cannot
            // overwrite rows already shown.
            if (currentPage == FIRST_PAGE && response != null && response.getMessages() != null) {
                messages.clear();
                messages.addAll(response.getMessages());
                messageAdapter.notifyDataSetChanged();
            }
        }

        public void appendMessages(TeachersShowTeacherMessagesResponse response) {
            // The empty view is attached only once a network response arrives, so it does not show
            // before the first result.
            listView.setEmptyView(emptyView);
            if (response != null && response.getMessages() != null) {
                // For example, a page with 7 items sets noMoreData and stops further scroll loads.
                if (response.getMessages().size() < PAGE_SIZE) {
                    noMoreData = true;
                }
                // Page 1 replaces whatever is shown, including rows filled from cache or an
                // earlier refresh.
                if (currentPage == FIRST_PAGE) {
                    messages.clear();
                }
                messages.addAll(response.getMessages());
                messageAdapter.notifyDataSetChanged();
                // Updated only on a network result with a message list, so errors and empty
                // responses leave the next scroll page unchanged.
                lastLoadedPage = currentPage;
            } else {
                // A null response or null message list is treated as the end of the data.
                noMoreData = true;
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {

            // Same error-message choice as in deleteMessage. An error leaves noMoreData and
            // lastLoadedPage unchanged, so a later scroll or refresh can retry.
            if (error instanceof CustomError) {
                CustomError ce = (CustomError) error;
                if (ce != null && ce.getResponse() != null && ce.getResponse().getError() != null && !TextUtils.isEmpty(ce.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), ce.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
            // loading must be cleared before the pending refresh, otherwise the guard in
            // loadMessages would drop that request.
            loading = false;
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // Runs the refresh that onRefresh held back, with the same reset of page and
            // end-of-data state.
            if (refreshPending) {
                refreshPending = false;
                currentPage = FIRST_PAGE;
                noMoreData = false;
                loadMessages(currentPage);
            }
        }
    }
}
