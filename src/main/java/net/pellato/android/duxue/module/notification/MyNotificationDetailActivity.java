/*
 * Shows one class message passed in the serialized "message" extra: either an activity people can
 * apply for, or an ordinary notification with a read state and a comment thread. onCreate reads
 * the extra and sets up the views for its type in initViews. bindData then draws what the extra
 * already holds and calls loadDetail, whose server answer goes to showDetail; showDetail fills the
 * rest and, when there are comments, starts loadComments. The comment list is one shared list
 * behind a CommentAdapter, and paging, sending, replying and deleting all change it and
 * commentCount in place. Image attachments open in a pager; other files are downloaded into an
 * app-specific folder before they are opened.
 */
package net.pellato.android.duxue.module.notification;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import net.pellato.android.duxue.common.util.FileUtils;
import com.renvenia.util.TimeUtil;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.asynchttp.FileTransferClient;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.LoadMoreScrollView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.common.widget.ProgressHorizontalDialog;
import net.pellato.android.duxue.common.widget.WrapContentHeightListView;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.request.ApiCommentsMessageAddRequest;
import net.pellato.android.duxue.entity.request.ApiCommentsMessageDeleteRequest;
import net.pellato.android.duxue.entity.request.ApiCommentsMessageRequest;
import net.pellato.android.duxue.entity.request.ApiMessageDetailRequest;
import net.pellato.android.duxue.entity.request.ApiMessagesClassReadRequest;
import net.pellato.android.duxue.entity.response.ApiCommentsMessageAddResponse;
import net.pellato.android.duxue.entity.response.ApiCommentsMessageResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse;
import net.pellato.android.duxue.module.classes.homework.adapter.AttachListAdapter;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;
import net.pellato.android.duxue.module.notification.adapter.CommentAdapter;

import org.apache.http.Header;

/**
 * Handles its own button clicks and the scroll view's load-more callback, so both come back into
 * this activity.
 */
public class MyNotificationDetailActivity extends BaseActivity implements View.OnClickListener,
        LoadMoreScrollView.OnLoadMoreListener {
    private static final String TAG = MyNotificationDetailActivity.class.getSimpleName();

    /**
     * Comment pages are numbered from 1. currentPage holds the next page to request, because
     * onResponse increments it after each page it receives.
     */
    private int FIRST_PAGE = 1;
    /**
     * Used both as the requested page size and as the end test: a page with fewer than 10 items
     * sets noMoreData.
     */
    private int PAGE_SIZE = 10;
    private int currentPage = FIRST_PAGE;

    private LoadMoreScrollView contentScroll;
    private TextView tvActivityContent;
    private LinearLayout llNotificationWhite;
    private LinearLayout llAnswer;
    private TextView tvAnswerTitle;
    /**
     * Starts as the server's total and is then changed locally by sendComment and delete. It
     * drives the reply header's text and whether the header is shown.
     */
    private int commentCount;
    private WrapContentHeightListView lvAnswer;
    private EditText etSendMsg;
    private LinearLayout llSendMsg;
    private CommentAdapter commentAdapter;

    /**
     * The same list object is handed to CommentAdapter, so it is changed in place (clear, addAll,
     * add, remove) and followed by notifyDataSetChanged, never replaced.
     */
    private List<ApiCommentsMessageResponse.MessageComment> comments = new ArrayList<>();
    /**
     * Set by onLoadMore so a second page is not requested while one is in flight; cleared in
     * loadComments' onFinish.
     */
    private boolean loading = false;
    private boolean noMoreData = false;

    /**
     * Copy taken from the intent. Its id and type are used for every request; showDetail receives
     * fresh details but never stores them here, so type and activityStatus checks read this copy.
     */
    private ClassesShowClassMessageDetailResponse.MessageDetail messageDetail;

    private TextView tvReadType;
    private TextView tvTeacherName;
    private TextView tvPublishDate;
    private TextView tvContent;
    private GridView gvPictures;
    private TextView tvRead;
    private TextView tvTitle;
    private ImageView ivCheckRead;
    private RelativeLayout rlCheckRead;

    private TextView tvEnter;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvExpiresTime;
    private TextView tvLocation;
    private TextView tvEnterNum;
    private TextView tvTopBarRight;
    private ApiCommentsMessageResponse.MessageComment replyComment; // comment being replied to, null for a new comment
    /**
     * Request code for ApplyActivity. The edit screen uses the literal 1; both codes are handled
     * in onActivityResult.
     */
    private final static int REQUEST_APPLY = 2;

    /**
     * "Notification" subfolder of the app's external downloads directory. Attachments are looked
     * up here before downloading and copied here afterwards.
     */
    private File downloadDir;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated layout picks it up.
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_notification_detail);

        Intent intent = getIntent();

        // Without a non-null "message" extra there is nothing to show, so the activity finishes at
        // once. initViews and bindData both rely on messageDetail being set.
        if ((intent != null) && intent.hasExtra("message") && intent.getSerializableExtra("message") != null) {
            messageDetail = (ClassesShowClassMessageDetailResponse.MessageDetail) intent.getSerializableExtra("message");
            downloadDir = new File(MyApplication.getInstance().getExternalFilesDir(
                    Environment.DIRECTORY_DOWNLOADS).getPath() + "/Notification");
            LogUtil.error(TAG, "fileDir: " + downloadDir.getPath());

            // initViews must run first, because bindData writes into the views it looks up.
            initViews();
            bindData();
        } else {
            finish();
        }
    }

    private void initViews() {
        // A tap anywhere on the root while the input has focus leaves reply mode. Returning false
        // lets the touch still reach the child views.
        findViewById(R.id.ll_all).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (etSendMsg.isFocused()) {
                        // With replyComment cleared, the next sendComment posts a top-level
                        // comment with parent id 0.
                        replyComment = null;
                        hideSoftInput();
                        etSendMsg.setHint(R.string.input_reply_content);
                    }
                }
                return false;
            }
        });


        contentScroll = (LoadMoreScrollView) findViewById(R.id.sl_content);
        contentScroll.setOnLoadMoreListener(this);

        ImageView ivBack = (ImageView) findViewById(R.id.iv_top_bar_back);

        tvActivityContent = (TextView) findViewById(R.id.tv_activity_content);
        ivBack.setOnClickListener(this);
        tvRead = (TextView) findViewById(R.id.tv_read);
        tvRead.setOnClickListener(this);

        llNotificationWhite = (LinearLayout) findViewById(R.id.ll_notification_white);
        llAnswer = (LinearLayout) findViewById(R.id.ll_answer);
        tvAnswerTitle = (TextView) findViewById(R.id.tv_answer_title);
        lvAnswer = (WrapContentHeightListView) findViewById(R.id.lv_answer);
        etSendMsg = (EditText) findViewById(R.id.et_send_msg);
        llSendMsg = (LinearLayout) findViewById(R.id.ll_send_msg);
        TextView tvTopBarTitle = (TextView) findViewById(R.id.tv_top_bar_title);

        // Activities hide the comment area and turn tvRead into an apply button. Notifications
        // keep the comment area hidden until showDetail knows the comment count.
        if (messageDetail.getIsActivity() == 1) { // 1 = activity, otherwise an ordinary notification
            tvTopBarTitle.setText(getResources().getString(R.string.gradclass_activity_title));
            findViewById(R.id.ll_activity_details).setVisibility(View.VISIBLE);
            tvActivityContent.setVisibility(View.VISIBLE);
            tvRead.setText(R.string.apply);
            llNotificationWhite.setBackgroundColor(getResources().getColor(R.color.transparent));
            llAnswer.setVisibility(View.GONE);
        } else {
            tvTopBarTitle.setText(getResources().getString(R.string.class_notifications_title));
            findViewById(R.id.ll_activity_details).setVisibility(View.GONE);
            tvActivityContent.setVisibility(View.GONE);
            tvRead.setText(R.string.have_read);
            llNotificationWhite.setBackgroundColor(getResources().getColor(R.color.white));
            llAnswer.setVisibility(View.GONE);

            // commentAdapter is created only for notifications. For activities, loadComments is
            // never called and onLoadMore returns early on the empty list.
            commentAdapter = new CommentAdapter(this, comments);
            lvAnswer.setAdapter(commentAdapter);
            lvAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // own comments can be deleted, others' comments are replied to
                    if (commentAdapter.getCommentAt(position).getUser().getId() == Common.getInstance().getCurrentUserId()) {
                        showDeleteDialog(commentAdapter.getCommentAt(position));
                    } else {
                        replyComment = commentAdapter.getCommentAt(position);
                        String name = replyComment.getUser().getScreenName();

                        // Opens the keyboard and focuses the input. The hint shows the target's
                        // screen name so the user sees whom they are answering.
                        toggleSoftInput();
                        etSendMsg.requestFocus();
                        etSendMsg.setHint(getString(R.string.reply) + name + "\uff1a");
                    }
                }
            });
            etSendMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's send action posts the comment. Returning false leaves
                    // the keyboard's own handling of the action in place.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        sendComment();
                    }
                    return false;
                }
            });
        }
        tvTopBarRight = (TextView) findViewById(R.id.tv_top_bar_right);
        tvTopBarRight.setOnClickListener(this);
        tvReadType = (TextView) findViewById(R.id.tv_read_type);
        ivCheckRead = (ImageView) findViewById(R.id.iv_check_read);
        rlCheckRead = (RelativeLayout) findViewById(R.id.rl_check_read);

        tvEnter = (TextView) findViewById(R.id.tv_enter);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvExpiresTime = (TextView) findViewById(R.id.tv_expires_time);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvEnterNum = (TextView) findViewById(R.id.tv_enter_num);

        // The sender of a notification, matched by comparing the from-user name with the current
        // screen name, gets no mark-read button. Activities are excluded from this check.
        if (messageDetail != null && Common.getInstance().getCurrentUser() != null
                && messageDetail.getIsActivity() != 1 && messageDetail.getFromUser() != null
                && messageDetail.getFromUser().equals(Common.getInstance().getCurrentUser().getScreenName())) {
            tvRead.setVisibility(View.GONE);
        }

        tvTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
        tvPublishDate = (TextView) findViewById(R.id.tv_publish_date);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        gvPictures = (GridView) findViewById(R.id.gv_pictures);
    }

    private void bindData() {

        if (!TextUtils.isEmpty(messageDetail.getFromUser()))
            tvTeacherName.setText(messageDetail.getFromUser());
        // dateline is in seconds and is converted to milliseconds with 1000L, so 1500000000
        // becomes 1500000000000. Zero or negative leaves the date empty.
        if (messageDetail.getDateline() > 0) {
            Date date = new Date(messageDetail.getDateline() * 1000L);
            tvPublishDate.setText(TimeUtil.formatDate(date));
        }

        // Disables the button early from the intent copy, so an already applied or already read
        // message can't be tapped before the server detail arrives.
        if (messageDetail.getIsActivity() == 1) { // 1 = activity, otherwise an ordinary notification
            if (messageDetail.getIsEnter() == 1) {
                tvRead.setEnabled(false);
            }
        } else {
            if (messageDetail.isClickRead()) {
                tvRead.setEnabled(false);
            }
        }
        // Fetches the current detail. showDetail may later re-enable or hide the button based on
        // the server's answer.
        loadDetail();
    }

    /**
     * Called from loadDetail and again with the edit screen's result. comments is the total
     * comment count. The type-specific texts are filled only when the detail body is non-empty;
     * the edit button and attachments are handled either way.
     */
    private void showDetail(ClassesShowClassMessageDetailResponse.MessageDetail detail, int comments) {
        commentCount = comments;

        Logger.d("\u6211\u7684id" + Common.getInstance().getCurrentUserId());
        if (!TextUtils.isEmpty(detail.getDetail())) {
            if (messageDetail.getIsActivity() == 1) { // 1 = activity, otherwise an ordinary notification
                llAnswer.setVisibility(View.GONE);
                tvTitle.setText(getString(R.string.activitys) + detail.getTitle());
                // The publisher of an activity sees the registration count and a list icon whose
                // row opens ApplyListActivity, instead of the apply button.
                if (detail.getUid() == Common.getInstance().getCurrentUserId()) {
                    tvEnter.setVisibility(View.GONE);
                    tvEnterNum.setVisibility(View.VISIBLE);
                    LogUtil.error("messageDetail.getRegisterNum()", "messageDetail.getRegisterNum()" + detail.getRegisterNum());
                    // The string resource "language" selects the format: for zh the count gets a
                    // unit suffix, otherwise the bare number is shown.
                    if (getString(R.string.language).equals("zh")) {
                        tvReadType.setText(detail.getRegisterNum() + getString(R.string.people_apply));
                    } else {
                        tvReadType.setText("" + detail.getRegisterNum());
                    }

                    tvReadType.setVisibility(View.VISIBLE);

                    ivCheckRead.setImageResource(R.drawable.ic_view_list);
                    rlCheckRead.setOnClickListener(this);
                    tvRead.setVisibility(View.GONE);
                } else {
                    tvEnter.setVisibility(View.VISIBLE);
                    tvEnterNum.setVisibility(View.GONE);
                    tvReadType.setVisibility(View.GONE);

                    ivCheckRead.setVisibility(View.GONE);
                    tvRead.setVisibility(View.VISIBLE);

                    LogUtil.error("isEnter", "" + detail.getIsEnter());
                    // activityStatus is read from the intent copy and the enter state from the
                    // server detail. Status 1 shows the over-time text and disables the button;
                    // otherwise the text shows whether the user has applied.
                    if (messageDetail.getActivityStatus() == 1) {
                        tvEnter.setText(R.string.have_over_time);
                        tvRead.setText(R.string.have_over_time);
                        tvRead.setEnabled(false);
                    } else {
                        if (detail.getIsEnter() == 1) {
                            tvEnter.setText(R.string.have_done_apply);
                            tvRead.setText(R.string.have_done_apply);
                            // An applied user still sees the button, but it no longer reacts to
                            // taps.
                            tvRead.setClickable(false);
                        } else {
                            tvRead.setClickable(true);
                            tvEnter.setText(R.string.no_apply);
                        }
                    }
                }
                // Start, end and expiry times come in seconds and are multiplied by 1000L before
                // formatting.
                tvStartTime.setText(TimeUtil.formatDateTimeMinutesCalendar(detail.getStartTime() * 1000L));
                tvEndTime.setText(TimeUtil.formatDateTimeMinutesCalendar(detail.getEndTime() * 1000L));
                tvExpiresTime.setText(TimeUtil.formatDateTimeMinutesCalendar(detail.getExpiresTime() * 1000L));
                tvLocation.setText(detail.getLocation());
            } else {
                // The header and the first page of comments are loaded only when the count is
                // positive. For example, a count of 3 shows the header with 3 and requests page 1.
                if (comments > 0) {
                    llAnswer.setVisibility(View.VISIBLE);
                    tvAnswerTitle.setText(getString(R.string.together) + comments + getString(R.string.tiao) + getString(R.string.reply));
                    loadComments();
                } else {
                    llAnswer.setVisibility(View.GONE);
                }
                tvTitle.setText(getString(R.string.class_notification_is) + detail.getTitle());
                // The publisher sees unread and read counts, gets a check-read row that opens the
                // list of readers, and always gets the comment input.
                if (detail.getUid() == Common.getInstance().getCurrentUserId()) {
                    tvReadType.setText(detail.getUnreadNum() + getString(R.string.people_not_read) + detail.getReadNum() + getString(R.string.people_read));
                    tvReadType.setVisibility(View.VISIBLE);
                    ivCheckRead.setImageResource(R.drawable.ic_notice_view);
                    rlCheckRead.setOnClickListener(this);
                    tvRead.setVisibility(View.GONE);
                    llSendMsg.setVisibility(View.VISIBLE);
                } else {
                    tvReadType.setVisibility(View.GONE);
                    // A reader who has already read it gets the input row and no button. Otherwise
                    // the button asks them to read and reply, and the input appears only once
                    // markRead succeeds.
                    if (detail.isClickRead()) {
                        tvRead.setVisibility(View.GONE);
                        llSendMsg.setVisibility(View.VISIBLE);
                        tvRead.setText(R.string.have_read);
                        tvRead.setEnabled(false);
                        ivCheckRead.setImageResource(R.drawable.ic_class_notice_green_icon);
                    } else {
                        tvRead.setEnabled(true);
                        tvRead.setText(R.string.to_read_reply);

                        ivCheckRead.setImageResource(R.drawable.ic_class_notice_red_icon);
                        tvRead.setVisibility(View.VISIBLE);
                    }
                }
            }
            tvContent.setText(detail.getDetail());
        }

        // The top-bar edit button is shown only when the current user is the publisher.
        if (Common.getInstance().getCurrentUserId() == detail.getUid()) {
            tvTopBarRight.setVisibility(View.VISIBLE);   // edit button, shown to the publisher only
        }

        if (detail.getAttachs() != null && detail.getAttachs().size() > 0) {
            findViewById(R.id.rl_attach_title).setVisibility(View.VISIBLE);
            // Copied into a final list so the click listener below can capture it.
            final ArrayList<TeachersShowTeacherHomeworkResponse.Homework.Attach> attachs = new ArrayList<>(detail.getAttachs());
            AttachListAdapter attachAdapter = new AttachListAdapter(this, attachs);
            gvPictures.setAdapter(attachAdapter);

            gvPictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    String savePath = attachs.get(position).getSavePath();

                    // Images are recognised by path suffix only, and the test is case-sensitive.
                    if (savePath.endsWith("jpg") || savePath.endsWith("png") || savePath.endsWith("jpeg")) {
                        // currentIndex counts positions among image attachments only, not grid
                        // positions. For example, with [a.pdf, b.jpg, c.png], tapping c.png at
                        // grid position 2 gives the list [b, c] and currentIndex 1.
                        int currentIndex = 0;
                        int j = 0;
                        ArrayList<ImageAttachment> imageAttachments = new ArrayList<>();
                        for (TeachersShowTeacherHomeworkResponse.Homework.Attach attachment : attachs) {
                            String imgSrc = attachment.getSavePath();
                            if (imgSrc != null && (imgSrc.endsWith("jpg") || imgSrc.endsWith("png") || imgSrc.endsWith("jpeg"))) {
                                ImageAttachment ia = new ImageAttachment();
                                ia.setPhoto(imgSrc);
                                imageAttachments.add(ia);

                                if (savePath.equals(imgSrc)) { // index of the clicked image
                                    currentIndex = j;
                                }
                                j++;
                            }

                        }
                        Intent intent = new Intent(MyNotificationDetailActivity.this, ShowImagesPagerActivity.class);
                        intent.putExtra("attachments", imageAttachments);
                        intent.putExtra("current_index", currentIndex);
                        startActivity(intent);
                    } else {
                        // For other files, the local name is the part of the path after the last
                        // '/'. A copy already in downloadDir is opened directly; otherwise the
                        // file is downloaded when external storage is mounted.
                        String filename = savePath.substring(savePath.lastIndexOf('/') + 1);
                        File target = new File(downloadDir, filename);
                        if (target.exists()) {
                            startActivity(FileUtils.getOpenFileIntent(target.getPath()));
                        } else {
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                // not stored locally yet, download it first
                                downloadAttach(attachs.get(position).getSavePath(), attachs.get(position).getSaveName());
                            } else {
                                GravityToast.show(MyNotificationDetailActivity.this, R.string.their_is_no_sd_card, Toast.LENGTH_SHORT,
                                        Gravity.CENTER);
                            }
                        }
                    }
                }
            });
        }
    }

     /**
      * Requests page currentPage of this message's comments in the current class. A cached answer
      * is used only for the first page, and only to replace the list.
      */
     private void loadComments() {
        ApiCommentsMessageRequest apiRequest = new ApiCommentsMessageRequest(Common.getInstance()
                .getCurrentClassId(), messageDetail.getId(), currentPage, PAGE_SIZE, new ResponseAdapter<ApiCommentsMessageResponse>() {

            @Override
            public void onCacheResponse(ApiCommentsMessageResponse response) {
                // Restricting cache use to the first page keeps a cached page from being appended
                // after pages that were already loaded.
                if (response != null && currentPage == FIRST_PAGE) {
                    comments.clear();
                    comments.addAll(response.getMessageComments());
                    commentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponse(ApiCommentsMessageResponse response) {
                if (response != null) {
                    // The first page replaces the list; later pages append to it.
                    if (currentPage == FIRST_PAGE) {
                        comments.clear();
                    }
                    comments.addAll(response.getMessageComments());
                    // A page of 10 may have more after it; a page of 7 sets noMoreData, so
                    // onLoadMore stops asking.
                    if (response.getMessageComments().size() < PAGE_SIZE) {
                        noMoreData = true;
                    } else {
                        noMoreData = false;
                    }
                    // currentPage advances only when a response arrives, so a page that failed is
                    // requested again on the next load.
                    currentPage++;
                    commentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                // Releases the guard set by onLoadMore, so the next scroll to the bottom can fetch
                // again.
                loading = false;
            }
        });
        apiRequest.setShouldCache(true);
        VolleyUtil.addRequest(apiRequest);
    }

    /**
     * Posts the input text with the replied comment's id, or 0 for a top-level comment. The new
     * comment is inserted at the top of the list. replyComment is left as it is here.
     */
    private void sendComment() {
        ApiCommentsMessageAddRequest apiRequest = new ApiCommentsMessageAddRequest(Common.getInstance()
                .getCurrentClassId(), messageDetail.getId(), replyComment == null ? 0 : replyComment.getId(),
                etSendMsg.getText().toString(), new ResponseAdapter<ApiCommentsMessageAddResponse>() {
            @Override
            public void onResponse(ApiCommentsMessageAddResponse response) {
                if (response != null && response.getMessageComments() != null) {
                    comments.add(0, response.getMessageComments());
                    commentAdapter.notifyDataSetChanged();
                    etSendMsg.setText("");
                    // Going from 0 to 1 makes the header that was hidden become visible with the
                    // new total.
                    commentCount++;
                    if (commentCount > 0) {
                        llAnswer.setVisibility(View.VISIBLE);
                        tvAnswerTitle.setText(getString(R.string.together) + commentCount + getString(R.string.tiao) + getString(R.string.reply));
                    } else {
                        llAnswer.setVisibility(View.GONE);
                    }
                }
            }
        });
        // This is a write request, so it is not cached. It is tagged with TAG like the other write
        // requests.
        apiRequest.setShouldCache(false);
        VolleyUtil.addRequest(apiRequest, TAG);
    }

    /**
     * Asks for confirmation before deleting. Cancel has no listener and only closes the dialog.
     */
    private void showDeleteDialog(final ApiCommentsMessageResponse.MessageComment comment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.are_you_want_delete);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete(comment);
            }
        });
        builder.create().show();
    }

    /**
     * On a successful status, the same comment object is removed from the shared list and the
     * count drops. Going from 1 to 0 hides the header.
     */
    private void delete(final ApiCommentsMessageResponse.MessageComment comment) {
        VolleyUtil.addRequest(new ApiCommentsMessageDeleteRequest(comment.getId(), new ResponseAdapter<ResultResponse>() {
            @Override
            public void onResponse(ResultResponse response) {
                if ((response != null) && response.isStatus()) {
                    showToastResource(R.string.delete_success);
                    comments.remove(comment);
                    commentAdapter.notifyDataSetChanged();
                    commentCount--;
                    if (commentCount > 0) {
                        llAnswer.setVisibility(View.VISIBLE);
                        tvAnswerTitle.setText(getString(R.string.together) + commentCount + getString(R.string.tiao) + getString(R.string.reply));
                    } else {
                        llAnswer.setVisibility(View.GONE);
                    }
                } else {
                    showToastResource(R.string.delete_failed);
                }
            }
        }), TAG);
    }

    /**
     * The library downloads the file to its own file. On success, that file is copied into
     * downloadDir under saveName (or the URL's last path part if saveName is empty), the saved
     * path is shown in a toast, and the copy is opened. A progress dialog runs from onStart to
     * onFinish.
     */
    private void downloadAttach(final String url, final String saveName) {
        FileTransferClient.getClient().get(url, new FileAsyncHttpResponseHandler(this) {
            @Override
            public void onStart() {
                ProgressHorizontalDialog.getInstance().show(MyNotificationDetailActivity.this, R.string.down_loading);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                LogUtil.error(TAG, "onSuccess: " + downloadDir.length());
                try {
                    String filename = saveName;
                    if (TextUtils.isEmpty(saveName))
                        filename = url.substring(url.lastIndexOf('/') + 1);

                    LogUtil.error(TAG, "filename: " + filename);
                    // The folder is created on demand before the first copy into it.
                    if (!downloadDir.exists()) {
                        downloadDir.mkdirs();
                    }
                    // A name that resolves outside downloadDir throws IOException here. The catch
                    // below then logs it, and nothing is copied or opened.
                    File dest = resolveInDownloadDir(filename);
                    FileUtils.copyFile(file.getPath(), dest.getPath());
                    Toast.makeText(MyApplication.getInstance(), getString(R.string.attachs_save) + dest.getAbsolutePath(), Toast
                            .LENGTH_LONG).show();

                    startActivity(FileUtils.getOpenFileIntent(dest.getPath()));
                } catch (IOException e) {
                    LogUtil.error(TAG, "IOException: " + e.getCause());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                LogUtil.error(TAG, "onFailure: " + statusCode);
            }

            @Override
            public void onProgress(long progress, long total) {
                LogUtil.error(TAG, "onProgress: " + progress + "/" + total);
                // progress 250 of total 1000 gives 25, which is used both in the label and for the
                // bar.
                int percentage = (int) (progress * 100L / total);
                ProgressHorizontalDialog.getInstance().updateProgress(MyNotificationDetailActivity.this, getString(R.string.down_load) + percentage + "%", percentage);
            }

            @Override
            public void onFinish() {
                ProgressHorizontalDialog.getInstance().dismiss();
            }
        });
    }


    /**
     * Canonical paths resolve ".." and links. The trailing separator keeps a sibling folder such
     * as "Notification2" from passing the prefix test. For example, "../a.pdf" resolves outside
     * the folder and is rejected.
     */
    private File resolveInDownloadDir(String filename) throws IOException {
        File dest = new File(downloadDir, filename);
        String base = downloadDir.getCanonicalPath() + File.separator;
        if (!dest.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + filename);
        }
        return dest;
    }

    /**
     * Shows a progress dialog while the detail loads. Only a non-null response that carries a
     * message reaches showDetail, together with the comment count.
     */
    private void loadDetail() {
        ApiMessageDetailRequest request = new ApiMessageDetailRequest(messageDetail.getId(), new ResponseAdapter<ClassesShowClassMessageDetailResponse>() {
            @Override
            public void onStart() {
                ProgressDialog.getInstance().show(MyNotificationDetailActivity.this, R.string.getting_data);
            }

            @Override
            public void onResponse(ClassesShowClassMessageDetailResponse response) {
                if (response != null && response.getMessage() != null)
                    showDetail(response.getMessage(), response.getComments());
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        });
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }


    /**
     * Marks this message as read for the current class. The listener updates the button, icon and
     * input row when the server confirms.
     */
    private void markRead() {
        ApiMessagesClassReadRequest request = new ApiMessagesClassReadRequest(Common.getInstance().getCurrentClassId(),
                messageDetail.getId(), new AppBadgeUpdateReadMessageResponseListener());
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Skips while a page is loading, when fewer than one full page is held (so no second page can
     * exist or nothing is loaded yet), or when the last page was short. With 10 comments and
     * noMoreData false, it loads page 2.
     */
    @Override
    public void onLoadMore() {
        if (loading || comments.size() < PAGE_SIZE || noMoreData) {
            return;
        }
        loading = true;
        loadComments();
    }

    /**
     * A null response shows a network-error toast, and a false status shows an operation-failed
     * toast. On success the message is shown as read and the comment input appears.
     */
    private class AppBadgeUpdateReadMessageResponseListener extends ResponseAdapter<ResultResponse> {

        @Override
        public void onResponse(ResultResponse response) {
            if (response == null) {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            } else {
                if (response.isStatus()) {
                    tvRead.setEnabled(false);
                    ivCheckRead.setImageResource(R.drawable.ic_class_notice_green_icon);
                    // A Boolean false is posted on the default EventBus for any subscribers of
                    // that event type.
                    EventBus.getDefault().post(false);
                    tvRead.setVisibility(View.GONE);
                    llSendMsg.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.operate_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            // Opens the editor with the message id and type under request code 1. Its result
            // redraws the page in onActivityResult.
            case R.id.tv_top_bar_right:   // edit
                Intent createMessagesIntent = new Intent(this, CreateMessagesActivity.class);
                createMessagesIntent.putExtra("message_id", messageDetail.getId());
                createMessagesIntent.putExtra("is_activity", messageDetail.getIsActivity());
                startActivityForResult(createMessagesIntent, 1);
                break;
            // For activities this opens ApplyActivity with the original serialized extra; for
            // notifications it marks the message as read.
            case R.id.tv_read: // apply for an activity, or mark a notification as read
                if (messageDetail.getIsActivity() == 1) {
                    Intent intent = new Intent(this, ApplyActivity.class);
                    intent.putExtra("message", getIntent().getSerializableExtra("message"));
                    startActivityForResult(intent, REQUEST_APPLY);
                } else {
                    markRead();
                }
                break;
            // Opens the applicant list for activities or the reader list for notifications,
            // passing the original extra in both cases.
            case R.id.rl_check_read: // who applied / who read it
                Intent checkIntent;
                if (messageDetail.getIsActivity() == 1) {
                    checkIntent = new Intent(this, ApplyListActivity.class);
                    checkIntent.putExtra("message", getIntent().getSerializableExtra("message"));
                } else {
                    checkIntent = new Intent(this, CheckClassNotificationPeopleActivity.class);
                    checkIntent.putExtra("message", getIntent().getSerializableExtra("message"));
                }
                startActivity(checkIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the presence of data is checked, not resultCode. The comment count defaults to 0
        // when the editor returns none.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    showDetail((ClassesShowClassMessageDetailResponse.MessageDetail) data.getSerializableExtra("message"), data.getIntExtra("comments", 0));
                }
                break;
            // Any returned data from ApplyActivity marks the user as applied on both the button
            // and the status text.
            case REQUEST_APPLY:
                if (data != null) {
                    tvRead.setClickable(false);
                    tvRead.setText(R.string.have_done_apply);

                    tvEnter.setVisibility(View.VISIBLE);
                    tvEnter.setText(R.string.have_done_apply);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the activity closes, so it doesn't stay open over the
        // previous screen.
        hideSoftInput();
        super.onBackPressed();
    }
}
