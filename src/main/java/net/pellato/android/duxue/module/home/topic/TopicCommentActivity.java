/*
 * Shows the comments of one topic passed in the launching intent, and lets the user page through
 * them, post a comment or a reply, delete their own comments and praise or unpraise a comment.
 * onCreate reads the topic, wires the views in initViews and fetches page one. The list, save,
 * delete and praise requests all go through VolleyUtil with TAG, and their callbacks change the
 * shared comments list that the adapter renders. currentPage, hasMore and loading decide when the
 * scroll and pull-to-refresh listeners may start a list load. replyTo holds the comment being
 * answered until a save succeeds or the back button clears it.
 */
package net.pellato.android.duxue.module.home.topic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.AppTopic;
import net.pellato.android.duxue.entity.request.ApiCommentsTopicDeleteRequest;
import net.pellato.android.duxue.entity.request.ApiCommentsTopicSaveRequest;
import net.pellato.android.duxue.entity.request.ApiCommentsTopicShowListRequest;
import net.pellato.android.duxue.entity.request.ApiPraiseTopicCommentRequest;
import net.pellato.android.duxue.entity.response.ApiCommentsTopicSaveResponse;
import net.pellato.android.duxue.entity.response.ApiCommentsTopicShowListResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.home.topic.adapter.TopicCommentAdapter;

public class TopicCommentActivity extends BaseActivity implements View.OnClickListener, TopicCommentAdapter.OnItemPraiseClickListener {

    /**
     * Passed along with every request this activity queues.
     */
    private static final String TAG = TopicCommentActivity.class.getSimpleName();

    private View topView;

    private EditText commentInput;

    private LoadMoreListView commentList;

    private TopicCommentAdapter commentAdapter;

    private static int FIRST_PAGE = 1;
    private static int PAGE_SIZE = 10;

    /**
     * Next page to request. It starts at FIRST_PAGE, goes up after each network list response and
     * goes back to FIRST_PAGE on pull-to-refresh.
     */
    private int currentPage = FIRST_PAGE;

    /**
     * Set to false when a page returns fewer than PAGE_SIZE comments (for example 7 of 10), which
     * stops scroll-triggered loads until a refresh sets it back to true.
     */
    private boolean hasMore = true;

    /**
     * Set to true in loadComments before the request is queued and back to false in its onFinish,
     * so the listeners skip overlapping list loads.
     */
    private boolean loading = false;

    /**
     * The adapter is built on this same list, so every change here must be followed by
     * notifyDataSetChanged to appear on screen.
     */
    private List<ApiCommentsTopicShowListResponse.TopicComment> comments = new ArrayList<>();

    private AppTopic topic;

    private SwipeRefreshLayout refreshLayout;

    /**
     * The comment being answered. Its id is sent as the reply target on save, and 0 is sent when
     * it is null.
     */
    private ApiCommentsTopicShowListResponse.TopicComment replyTo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_comment);

        // If the topic extra is absent or null, the views are never wired and nothing is loaded.
        if (getIntent().hasExtra("topic")) {
            if (getIntent().getSerializableExtra("topic") != null) {
                topic = (AppTopic) getIntent().getSerializableExtra("topic");
                initViews();

                loadComments();
            }
        }
    }

    private void initViews() {
        topView = findViewById(R.id.v_top);
        commentInput = (EditText) findViewById(R.id.et_comment);
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action submits. Returning false below leaves the event unconsumed
                // for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (TextUtils.isEmpty(commentInput.getText().toString())) {
                        showToastResource(R.string.please_input_content_of_comment);
                    } else {
                        ProgressDialog.getInstance().show(TopicCommentActivity.this, R.string.please_wait, false);
                        // A null replyTo sends 0, which posts a top-level comment instead of a
                        // reply.
                        VolleyUtil.addRequest(new ApiCommentsTopicSaveRequest(topic.getTopicId(), commentInput.getText().toString(), replyTo == null ? 0 : replyTo.getCommentId(), new ResponseAdapter<ApiCommentsTopicSaveResponse>() {
                            @Override
                            public void onResponse(ApiCommentsTopicSaveResponse response) {
                                // The saved comment is appended and the list scrolls to it. With
                                // 12 comments the list grows to 13 and selection moves to index
                                // 12.
                                if (response != null && response.getTopicComment() != null) {
                                    comments.add(response.getTopicComment());
                                    commentAdapter.notifyDataSetChanged();
                                    commentInput.setText("");
                                    commentList.setSelection(comments.size() - 1);
                                    // Tells the caller that the topic's comments changed.
                                    setResult(RESULT_OK, new Intent());

                                    // Clears reply mode so the next send is a top-level comment
                                    // again.
                                    replyTo = null;
                                    commentInput.setHint(R.string.please_input_content_of_comment);

                                }
                            }

                            @Override
                            public void onFinish() {
                                // Closes the dialog opened before the request was queued.
                                ProgressDialog.getInstance().dismiss();
                            }
                        }), TAG);
                    }
                }

                return false;
            }
        });
        topView.setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);


        commentList = (LoadMoreListView) findViewById(R.id.lv);
        commentAdapter = new TopicCommentAdapter(this, comments, this);

        commentList.setAdapter(commentAdapter);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Compares the author id with the current user's id. Tapping your own comment
                // offers deletion, and tapping anyone else's switches to reply mode.
                if (commentAdapter.getComment(position).getUser().getId() == Common.getInstance().getCurrentUserId()) {
                    showDeleteDialog(position);
                } else {
                    commentInput.requestFocus();
                    toggleSoftInput();

                    replyTo = commentAdapter.getComment(position);
                    commentInput.setHint("回复：" + replyTo.getUser().getScreenName());

                    // The overlay is shown so that a tap on it, handled in onClick, hides it and
                    // the keyboard.
                    topView.setVisibility(View.VISIBLE);
                }
            }
        });
        commentList.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!loading && hasMore) {
                    loadComments();
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.dark_brown);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!loading) {
                    // Going back to FIRST_PAGE makes onResponse clear the list before adding, so a
                    // refresh replaces the comments instead of appending them.
                    currentPage = FIRST_PAGE;
                    hasMore = true;

                    loadComments();
                }
            }
        });
    }

    /**
     * Confirms before deleting. The OK handler checks ownership again at click time before calling
     * deleteComment.
     */
    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.want_delete_comment);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (commentAdapter.getComment(position).getUser().getId() == Common.getInstance().getCurrentUserId()) {
                    deleteComment(position);
                }
            }
        });

        builder.create().show();
    }

    /**
     * Deletes by adapter position. On success the same position is removed from the local list, so
     * the server is not asked for the list again.
     */
    private void deleteComment(final int position) {
        ProgressDialog.getInstance().show(this, R.string.deleting, false);
        VolleyUtil.addRequest(new ApiCommentsTopicDeleteRequest(commentAdapter.getComment(position).getCommentId(), new ResponseAdapter<ResultResponse>() {

            @Override
            public void onResponse(ResultResponse response) {
                if (response != null && response.isStatus()) {
                    showToastResource(R.string.delete_sucess);
                    comments.remove(position);
                    commentAdapter.notifyDataSetChanged();
                    setResult(RESULT_OK, new Intent());

                } else {
                    showToastResource(R.string.delete_fail);
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        }), TAG);
    }

    private void loadComments() {
        // Setting this before queuing means a scroll or refresh event that arrives right away
        // already sees a load in progress.
        loading = true;
        VolleyUtil.addRequest(new ApiCommentsTopicShowListRequest(topic.getTopicId(), currentPage, PAGE_SIZE, new ResponseAdapter<ApiCommentsTopicShowListResponse>() {

            @Override
            public void onStart() {
                // Shows the spinner for every list load, including scroll-triggered ones, and
                // onFinish hides it.
                refreshLayout.setRefreshing(true);
            }

            // Only fills the list on the first page and leaves paging untouched
            @Override
            public void onCacheResponse(ApiCommentsTopicShowListResponse response) {
                if (currentPage == FIRST_PAGE && response != null && response.getTopicComments() != null) {
                    comments.clear();
                    comments.addAll(response.getTopicComments());
                    commentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponse(ApiCommentsTopicShowListResponse response) {
                // The first page replaces the contents, and later pages append to them.
                if (currentPage == FIRST_PAGE) {
                    comments.clear();
                }
                if (response != null && response.getTopicComments() != null) {
                    if (response.getTopicComments().size() < PAGE_SIZE) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    comments.addAll(response.getTopicComments());
                }
                // Advances after every network response, so the next call asks for the following
                // page.
                currentPage++;
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                loading = false;
                // Stops the spinner whether the load came from a refresh or a scroll.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }), TAG);
    }


    /**
     * Back finishes the activity and also clears reply state and the keyboard. The overlay only
     * hides itself and the keyboard.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();

                replyTo = null;
                commentInput.setHint(R.string.please_input_content_of_comment);
                hideSoftInput();

                break;
            case R.id.v_top:
                topView.setVisibility(View.GONE);

                hideSoftInput();
                break;
        }
    }

    /**
     * Sends a praise or unpraise for the tapped comment. On success the count and flag are flipped
     * locally, for example from 5 praised to 4 not praised.
     */
    @Override
    public void onPraiseClick(final int position) {
        ProgressDialog.getInstance().show(this, R.string.please_wait, false);
        // 3 withdraws an existing praise, 1 adds a praise
        int praiseType = commentAdapter.getComment(position).isIsPraise() ? 3 : 1;
        VolleyUtil.addRequest(new ApiPraiseTopicCommentRequest(praiseType, commentAdapter.getComment(position).getCommentId(), new ResponseAdapter<ResultResponse>() {
            @Override
            public void onResponse(ResultResponse response) {
                if (response != null && response.isStatus()) {
                    // This reads the flag as it was before the flip, so it picks the matching
                    // toast and whether to add or subtract one.
                    if (commentAdapter.getComment(position).isIsPraise()) {
                        showToastResource(R.string.cancel_praise_sucess);
                        comments.get(position).setPraiseCount(comments.get(position).getPraiseCount() - 1);
                        comments.get(position).setIsPraise(false);
                    } else {
                        showToastResource(R.string.praise_sucess);
                        comments.get(position).setPraiseCount(comments.get(position).getPraiseCount() + 1);
                        comments.get(position).setIsPraise(true);
                    }
                    commentAdapter.notifyDataSetChanged();
                } else {
                    // The flag has not changed here, so the failure toast names the action that
                    // was attempted.
                    if (commentAdapter.getComment(position).isIsPraise()) {
                        showToastResource(R.string.cancel_praise_fail);
                    } else {
                        showToastResource(R.string.praise_fail);
                    }
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        }), TAG);
    }
}
