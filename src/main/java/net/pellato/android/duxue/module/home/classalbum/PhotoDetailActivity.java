/*
 * Shows one album photo with its author, description, praises and a paged comment list. The user
 * can praise or unpraise it, add comments or replies, and delete their own comments. The id from
 * the "photo" extra drives loadPhotoDetail, which fills the header and praise grid from cached and
 * network responses. When the server reports comments, it then starts loadComments. Comments are
 * fetched page by page as the scroll view reaches its end, and currentPage, loadingComments and
 * noMoreComments are shared by loads, pull-to-refresh and the load-more listener. The comments and
 * praises lists are changed in place and redrawn through refreshComments and refreshPraises.
 * replyTarget decides whether the next sent comment is a reply.
 */
package net.pellato.android.duxue.module.home.classalbum;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.AutoAdjustHeightImageView;
import net.pellato.android.duxue.common.widget.LoadMoreScrollView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.common.widget.WrapContentHeightGridView;
import net.pellato.android.duxue.common.widget.WrapContentHeightListView;
import net.pellato.android.duxue.entity.request.ApiAlbumsPhotoRequest;
import net.pellato.android.duxue.entity.request.ApiCommentsPhotoAddRequest;
import net.pellato.android.duxue.entity.request.ApiCommentsPhotoDeleteRequest;
import net.pellato.android.duxue.entity.request.ApiCommentsPhotoRequest;
import net.pellato.android.duxue.entity.request.ApiPraisesPhotoRequest;
import net.pellato.android.duxue.entity.response.ApiAlbumsDetailResponse;
import net.pellato.android.duxue.entity.response.ApiAlbumsPhotoResponse;
import net.pellato.android.duxue.entity.response.ApiCommentsMessageResponse;
import net.pellato.android.duxue.entity.response.ApiCommentsPhotoAddResponse;
import net.pellato.android.duxue.entity.response.ApiCommentsPhotoResponse;
import net.pellato.android.duxue.entity.response.ApiPraisesPhotoResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.home.classalbum.adapter.PhotoDetailCommentAdapter;
import net.pellato.android.duxue.module.home.classalbum.adapter.PhotoDetailPraiseAdapter;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

public class PhotoDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PhotoDetailActivity.class.getSimpleName();

    /**
     * Passed in as the "photo" extra; only its id is used, as the key for the photo request and
     * for new comments. If it is missing, nothing loads, sending does nothing and a refresh stops
     * at once.
     */
    private ApiAlbumsDetailResponse.AlbumDetail albumDetail;
    /**
     * Null until the first photo response arrives. Its comment count is then kept in step locally
     * as comments are added or deleted.
     */
    private ApiAlbumsPhotoResponse.PhotoDetail photoDetail;
    private List<ApiAlbumsPhotoResponse.Praise> praises = new ArrayList<>();
    private List<ApiCommentsMessageResponse.MessageComment> comments = new ArrayList<>();

    private View praiseLayout;
    private ImageView praiseIcon;
    private TextView praiseCountText;
    private WrapContentHeightGridView praiseGrid;

    private View commentLayout;
    private TextView commentCountText;
    private WrapContentHeightListView commentList;

    private AutoAdjustHeightImageView photoView;
    private TextView detailText;
    private ImageView headerImage;
    private TextView userNameText;

    private PhotoDetailCommentAdapter commentAdapter;
    private PhotoDetailPraiseAdapter praiseAdapter;

    /**
     * Pages start at 1. currentPage is the next page to request and goes back to firstPage on
     * pull-to-refresh.
     */
    private int firstPage = 1;
    private int pageSize = 10;
    private int currentPage = firstPage;

    /**
     * Set by loadComments and cleared in its onFinish, so the load-more listener does not start a
     * second request while one is pending.
     */
    private boolean loadingComments; //是否正在获取列表
    /**
     * Set when a page returns fewer than pageSize comments; while it is true, reaching the bottom
     * of the scroll view starts no request.
     */
    private boolean noMoreComments; //是否已加载完全部评论

    private LoadMoreScrollView scrollView; //滚动追加

    private SwipeRefreshLayout refreshLayout; //刷新

    private View sendMsgLayout;
    private EditText sendMsgEdit;
    /**
     * The comment being answered, or null for a top-level comment. Its id is sent as the reply id,
     * and null is sent as 0.
     */
    private ApiCommentsMessageResponse.MessageComment replyTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);

        albumDetail = (ApiAlbumsDetailResponse.AlbumDetail) getIntent().getSerializableExtra("photo");

        initViews();

        if (albumDetail != null) {
            loadPhotoDetail();
        }
    }

    private void initViews() {
        photoView = (AutoAdjustHeightImageView) findViewById(R.id.iv_photo);
        photoView.setOnClickListener(this);

        detailText = (TextView) findViewById(R.id.tv_detail);

        findViewById(R.id.ll_add_praise).setOnClickListener(this);
        findViewById(R.id.ll_add_comment).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        // A touch down anywhere on the root layout cancels a pending reply and hides the keyboard.
        // Returning false leaves the event for the touched views to handle.
        findViewById(R.id.ll_all).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    replyTarget = null;
                    hideSoftInput();
                    sendMsgEdit.setHint(R.string.input_reply_content);
                }
                return false;
            }
        });

        praiseGrid = (WrapContentHeightGridView) findViewById(R.id.gv_praise);

        commentList = (WrapContentHeightListView) findViewById(R.id.lv_comments);

        praiseIcon = (ImageView) findViewById(R.id.iv_praise);
        praiseCountText = (TextView) findViewById(R.id.tv_praise_num);
        commentCountText = (TextView) findViewById(R.id.tv_comment_num);
        commentAdapter = new PhotoDetailCommentAdapter(this, comments);
        commentList.setAdapter(commentAdapter);

        sendMsgLayout = findViewById(R.id.ll_send_msg);
        sendMsgEdit = (EditText) findViewById(R.id.et_send_msg);
        sendMsgEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Sends only on the IME send action, with non-empty text and a loaded album entry.
                // Returning false in every case leaves the editor's default action handling in
                // place.
                if(actionId == EditorInfo.IME_ACTION_SEND && !sendMsgEdit.getText().toString().isEmpty()
                        && albumDetail != null) {
                    ProgressDialog.getInstance().show(PhotoDetailActivity.this, R.string.wait_for_submit);

                    VolleyUtil.addRequest(new ApiCommentsPhotoAddRequest(albumDetail.getId(),
                            replyTarget == null ? 0 : replyTarget.getId(),
                            sendMsgEdit.getText().toString(), new ResponseAdapter<ApiCommentsPhotoAddResponse>(){
                        @Override
                        public void onResponse(ApiCommentsPhotoAddResponse response) {
                            if (response != null && response.getComment() != null) {
                                // The new comment is put at the top of the local list, so it shows
                                // without reloading any page. The count rises by one only if
                                // photoDetail exists.
                                comments.add(0, response.getComment());
                                if (photoDetail != null) {
                                    photoDetail.setCommentCount(photoDetail.getCommentCount() + 1);
                                    commentCountText.setText(String.valueOf(photoDetail.getCommentCount()));
                                }

                                // The text is cleared only after the server returns the comment,
                                // so on failure it stays in the box to send again.
                                sendMsgEdit.setText("");

                                refreshComments();
                            }
                        }

                        @Override
                        public void onFinish() {
                            ProgressDialog.getInstance().dismiss();
                        }
                    }), TAG);
                }
                return false;
            }
        });
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any tapped comment is first set as the reply target. It is cleared again when it
                // belongs to the current user, because own comments lead to the delete prompt
                // instead of a reply.
                replyTarget = commentAdapter.getComment(position);

                //如果是自己的留言，询问是否删除
                if (replyTarget.getUser().getId() == Common.getInstance().getCurrentUserId()) {
                    confirmDeleteComment(position);
                    replyTarget = null;
                } else {
                    sendMsgLayout.setVisibility(View.VISIBLE);
                    sendMsgEdit.requestFocus();
                    toggleSoftInput();

                    // The hint becomes the reply label followed by the author's screen name,
                    // showing whom the next send answers.
                    sendMsgEdit.setHint(getString(R.string.reply) + replyTarget.getUser().getScreenName());
                }
            }
        });

        praiseLayout = findViewById(R.id.ll_praise);
        commentLayout = findViewById(R.id.ll_comment);

        headerImage = (ImageView) findViewById(R.id.iv_header);
        userNameText = (TextView) findViewById(R.id.tv_user_name);

        scrollView = (LoadMoreScrollView) findViewById(R.id.sc);
        scrollView.setOnLoadMoreListener(new LoadMoreScrollView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Both flags are checked, so a scroll to the bottom neither repeats a pending page
                // nor asks for pages past the end.
                if (!noMoreComments && !loadingComments) {
                    loadComments();
                }
            }
        });

        // Praise cells are 36dp plus 10dp wide, with one cell's worth reserved. If dipToPx(36) is
        // 108 and dipToPx(10) is 30 on a 1080px screen, (1080-108-30)/138 gives 6 columns,
        // truncated from 6.8.
        int columnCount = (BaseInfoUtil.getScreenWidth()
                - BaseInfoUtil.dipToPx(36.0F) - BaseInfoUtil.dipToPx(10.0F)) / (BaseInfoUtil.dipToPx(36.0F) + BaseInfoUtil.dipToPx(10.0F));
        praiseGrid.setNumColumns(columnCount);
        praiseAdapter = new PhotoDetailPraiseAdapter(this, praises);
        praiseGrid.setAdapter(praiseAdapter);

        // If dipToPx(36) is 108, the praise marker margin is (108-36)/2 = 36. With dipToPx(10) at
        // 30, the comment marker gets 30 + 36 = 66.
        setViewTopMargin(R.id.iv_praise_left, (BaseInfoUtil.dipToPx(36.0F) - 36) / 2);
        setViewTopMargin(R.id.iv_comment_left, BaseInfoUtil.dipToPx(10.0F) + (BaseInfoUtil.dipToPx(36.0F) - 36) / 2);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        int typedValueColorPrimaryLight = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor).resourceId;
        refreshLayout.setColorSchemeResources(typedValueColorPrimaryLight);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting currentPage makes the next comment response replace the list instead
                // of appending. It also makes loadComments' page check drop any later page still
                // in flight.
                currentPage = firstPage;
                if (albumDetail != null) {
                    loadPhotoDetail();
                } else {
                    // Without album detail there is nothing to load, so the spinner is stopped at
                    // once.
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Replaces the view's layout params with new wrap-content LinearLayout params, so other
     * margins or sizing from the layout file are dropped. The view must sit in a LinearLayout.
     */
    private void setViewTopMargin(int viewId, int topMargin) {
        View view = findViewById(viewId);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, topMargin, 0, 0);
        view.setLayoutParams(layoutParams);
    }

    private void loadPhotoDetail() {
        // The spinner shows for both the first load and pull-to-refresh; onFinish turns it off.
        refreshLayout.setRefreshing(true); //刷新界面

        VolleyUtil.addRequest(new ApiAlbumsPhotoRequest(albumDetail.getId(), new ResponseAdapter<ApiAlbumsPhotoResponse>() {
            @Override
            public void onCacheResponse(ApiAlbumsPhotoResponse response) {
                if (response != null && response.getPhotoDetail() != null) {
                    photoDetail = response.getPhotoDetail();

                    ImageUtil.loadImage(PhotoDetailActivity.this, photoView,
                            response.getPhotoDetail().getPhoto().getPhoto(), R.drawable.df_img);
                    if (photoDetail.getUser() != null) {
                        ImageUtil.loadImage(PhotoDetailActivity.this, headerImage,
                                photoDetail.getUser().getAvatar().getSmall(), R.drawable.df_avatar);
                        userNameText.setText(photoDetail.getUser().getScreenName());
                    } else {
                        headerImage.setImageResource(R.drawable.df_avatar);
                    }

                    // Praises are replaced as a whole, so after a refresh the grid shows the
                    // server's list rather than earlier local changes.
                    praises.clear();
                    praises.addAll(photoDetail.getPraises());

                    detailText.setText(photoDetail.getDetail());

                    refreshPraises();
                    praiseAdapter.notifyDataSetChanged();

                    commentCountText.setText(String.valueOf(photoDetail.getCommentCount()));
                }
            }

            @Override
            public void onResponse(ApiAlbumsPhotoResponse response) {
                // The network reply goes through the same fill as the cache. Comments then load
                // only when the server reports a non-zero count, so a photo without comments sends
                // no comment request.
                onCacheResponse(response);
                if (response != null && response.getPhotoDetail() != null
                        && response.getPhotoDetail().getCommentCount() != 0) {
                    loadComments();
                }
            }

            @Override
            public void onFinish() {
                // Turns the spinner off only if it is still on.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }), TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.ll_all:
                hideSoftInput();
                sendMsgEdit.setHint(R.string.input_reply_content);
                break;
            case R.id.iv_photo:
                if (photoDetail != null) {
                    // The viewer gets a one-item list holding just this photo, starting at index
                    // 0.
                    ArrayList attachments = new ArrayList<>();
                    attachments.add(photoDetail.getPhoto());

                    Intent intent = new Intent(this, ShowImagesPagerActivity.class);
                    intent.putExtra("attachments", attachments);
                    intent.putExtra("current_index", 0);
                    intent.putExtra("do_not_change", true);

                    startActivity(intent);
                }
                break;
            case R.id.ll_add_praise:
                togglePraise();
                sendMsgEdit.setHint(R.string.input_reply_content);
                break;
            case R.id.ll_add_comment:
                // Commenting from the action bar is always top-level, so any reply target is
                // cleared before the input is focused.
                replyTarget = null;
                sendMsgEdit.setHint(R.string.input_reply_content);
                sendMsgEdit.requestFocus();
                toggleSoftInput();

                break;
        }
    }

    private void confirmDeleteComment(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.are_you_want_delete);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteComment(position);
            }
        });
        builder.create().show();
    }

    private void deleteComment(final int position) {
        ProgressDialog.getInstance().show(this, R.string.deleting);
        // The comment at this position is taken now, and the removal below drops that same comment
        // after the request returns, even if the list has changed meanwhile.
        final ApiCommentsMessageResponse.MessageComment comment = commentAdapter.getComment(position);
        VolleyUtil.addRequest(new ApiCommentsPhotoDeleteRequest(comment.getId(),
                new ResponseAdapter<ResultResponse>() {
                    @Override
                    public void onResponse(ResultResponse response) {
                        // On success the comment is removed and the count lowered locally without
                        // reloading pages. On failure the list is left as it was.
                        if (response != null && response.isStatus()) {
                            comments.remove(comment);
                            photoDetail.setCommentCount(photoDetail.getCommentCount() - 1);
                            commentCountText.setText(String.valueOf(photoDetail.getCommentCount()));
                            showToastResource(R.string.delete_success);
                            refreshComments();
                        } else {
                            showToastResource(R.string.delete_failed);
                        }
                    }

                    @Override
                    public void onFinish() {
                        ProgressDialog.getInstance().dismiss();
                    }
                }), TAG);
    }

    /**
     * Loads one page per call. page is captured so each callback can tell whether currentPage has
     * moved since the request was made.
     */
    private void loadComments() {
        loadingComments = true;
        final int page = currentPage;

        VolleyUtil.addRequest(new ApiCommentsPhotoRequest(photoDetail.getId(), page, pageSize, new ResponseAdapter<ApiCommentsPhotoResponse>() {
            @Override
            public void onCacheResponse(ApiCommentsPhotoResponse response) {
                // Cached comments are shown only for the first page while it is still current, and
                // they replace the list. Cached later pages are ignored, so appending happens
                // once, from the network.
                if (page == currentPage && currentPage == firstPage) {
                    if (response != null && response.getComments() != null) {
                        comments.clear();
                        comments.addAll(response.getComments());
                        refreshComments();
                    }
                }
            }

            @Override
            public void onResponse(ApiCommentsPhotoResponse response) {
                // A reply for a page that is no longer current is dropped, e.g. page 2 returning
                // after a pull-to-refresh reset currentPage to 1.
                if (page != currentPage) {
                    return;
                }
                if (response != null && response.getComments() != null) {
                    // The first page replaces the list and later pages append; currentPage then
                    // moves to the next page to ask for.
                    if (currentPage == firstPage) {
                        comments.clear();
                    }
                    comments.addAll(response.getComments());
                    currentPage++;

                    // A full page means there may be more. With pageSize 10, a reply of 10
                    // comments keeps loading on, while 7 marks the end.
                    if (response.getComments().size() >= pageSize) {
                        noMoreComments = false;
                    } else {
                        noMoreComments = true;
                    }
                }
                // Runs even when the reply has no comments, so the list view and section
                // visibility match the current data.
                refreshComments();
            }

            @Override
            public void onFinish() {
                // Clearing the flag here lets the load-more listener ask again once this request
                // is done.
                loadingComments = false;
            }
        }), TAG);
    }

    private void refreshComments() {
        // The comments section is hidden when the list is empty, e.g. after deleting the last
        // comment.
        if (comments.size() > 0) {
            commentLayout.setVisibility(View.VISIBLE);
        } else {
            commentLayout.setVisibility(View.GONE);
        }

        commentAdapter.notifyDataSetChanged();

        // Each refresh puts focus back on the input and restores the plain hint, replacing the
        // reply label set when a comment was tapped.
        sendMsgEdit.requestFocus();
        sendMsgEdit.setHint(R.string.input_reply_content);
    }

    /**
     * The grid and its count show only when there are praises. The icon follows
     * photoDetail.isPraise(), so photoDetail must be set before this runs.
     */
    private void refreshPraises() {
        if (praises.size() > 0) {
            praiseLayout.setVisibility(View.VISIBLE);
            praiseCountText.setText(String.valueOf(praises.size()));
        } else {
            praiseLayout.setVisibility(View.GONE);
            praiseCountText.setText("0");
        }

        praiseAdapter.notifyDataSetChanged();

        if (photoDetail.isPraise()) {
            praiseIcon.setImageResource(R.drawable.icon_praise_pressed_photo);
        } else {
            praiseIcon.setImageResource(R.drawable.icon_praise_nor_photo);
        }
    }

    private void togglePraise() {
        if (photoDetail != null) {
            //已赞则取消(3)，否则点赞(1)
            int type = photoDetail.isPraise() ? 3 : 1;

            ProgressDialog.getInstance().show(this, R.string.wait_for_submit);

            // The reply says whether a praise was added or removed, and the local list follows
            // that answer rather than the type that was sent.
            VolleyUtil.addRequest(new ApiPraisesPhotoRequest(photoDetail.getId(), type, new ResponseAdapter<ApiPraisesPhotoResponse>() {
                @Override
                public void onResponse(ApiPraisesPhotoResponse response) {
                    if (response != null) {
                        if (response.isAdd()) {
                            if (response.getPraise() != null) {
                                showToastResource(R.string.zan_success);
                                // A local Praise is built from the returned praise id and the
                                // current user, so the grid can show it without reloading. The
                                // outer instance exists only because Praise is an inner class that
                                // needs one.
                                ApiAlbumsPhotoResponse albumsPhotoResponse = new ApiAlbumsPhotoResponse();
                                ApiAlbumsPhotoResponse.Praise praise = albumsPhotoResponse.new Praise();
                                praise.setId(response.getPraise().getPraiseId());
                                praise.setUser(Common.getInstance().getCurrentUser());
                                praises.add(praise);
                                photoDetail.setPraise(true);
                            } else {
                                showToastResource(R.string.zan_fail);
                            }
                        } else {
                            if (response.isStatus()) {
                                photoDetail.setPraise(false);
                                showToastResource(R.string.cancel_zan);

                                // Removes the first praise by the current user. The loop stops
                                // right after removing, so the for-each does not go on over the
                                // changed list.
                                for (ApiAlbumsPhotoResponse.Praise praise : praises) {
                                    if (praise.getUser().getId() == Common.getInstance().getCurrentUserId()) {
                                        praises.remove(praise);
                                        break;
                                    }
                                }
                            } else {
                                showToastResource(R.string.cancel_zan_fail);
                            }
                        }
                    }
                    // Runs on every reply, including failures and null, so the icon, count and
                    // grid match photoDetail and the list.
                    refreshPraises();
                }

                @Override
                public void onFinish() {
                    ProgressDialog.getInstance().dismiss();
                }
            }), TAG);
        }
    }

}
