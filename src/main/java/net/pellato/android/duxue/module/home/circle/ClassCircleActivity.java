/*
 * Shows one class's circle of posts as a list built from three sources: posts still being sent,
 * rows cached in the database, and server timeline pages. Page one replaces the list and later
 * pages are appended. The footprints list given to ClassCircleListAdapter is edited in place by
 * the comment, praise and delete actions the adapter reports. New posts go to the top, join the
 * sending list in Common and pass through processUpload, which uploads their local images one by
 * one to Qiniu and then submits the post. A saved post returns through EventBus and replaces its
 * database row.
 */
package net.pellato.android.duxue.module.home.circle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.MessageListActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.SystemCameraUtil;
import com.renvenia.util.TextUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PictureUtils;
import net.pellato.android.duxue.common.util.ShareUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.asynchttp.FileTransferClient;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.common.widget.ProgressHorizontalDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.bean.PictureInfo;
import net.pellato.android.duxue.entity.request.ApiCommentsFootprintAddRequest;
import net.pellato.android.duxue.entity.request.ApiCommentsFootprintDeleteRequest;
import net.pellato.android.duxue.entity.request.ApiFootprintsFootprintDeleteRequest;
import net.pellato.android.duxue.entity.request.ApiFootprintsPublicTimelineRequest;
import net.pellato.android.duxue.entity.request.ApiFootprintsSaveRequest;
import net.pellato.android.duxue.entity.request.ApiPraisesFootprintAddRequest;
import net.pellato.android.duxue.entity.request.ApiPraisesFootprintDeleteRequest;
import net.pellato.android.duxue.entity.request.ApiQiniuFootprintUpTokenRequest;
import net.pellato.android.duxue.entity.response.ApiQiNiuTokenResponse;
import net.pellato.android.duxue.entity.response.CommentsCreateFootprintCommentResponse;
import net.pellato.android.duxue.entity.response.FootprintsCreateFootprintResponse;
import net.pellato.android.duxue.entity.response.FootprintsPublicTimeLineResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.PraisesCreateFootprintPraiseResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.UsersShowResponse;
import net.pellato.android.duxue.module.home.circle.adapter.ClassCircleListAdapter;
import net.pellato.android.duxue.module.home.classalbum.ClassAlbumManageActivity;
import net.pellato.android.duxue.module.mine.album.AlbumListActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级圈
 */
public class ClassCircleActivity extends BaseActivity implements View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, ClassCircleListAdapter.OnViewsClickListener {

    /**
     * Besides logging, TAG is passed as the tag of every Volley request this screen queues through
     * VolleyUtil.
     */
    private static final String TAG = ClassCircleActivity.class.getSimpleName();
    /**
     * Cache subdirectory that holds the camera capture file and the compressed pictures made from
     * captures and gallery picks before a cover upload.
     */
    public static final String ALBUM_DIR = "album";
    private static final String CLASS_CIRCLE_NAME = "class_circle";
    private static final int FIRST_PAGE = 1;
    /**
     * Used both as the server page size and as the database read limit. A server page with fewer
     * items than this ends paging, so with 10 a reply of 7 items sets noMoreResult.
     */
    private static final int PAGE_SIZE = 10;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private View headerView;

    // 底部评论相关UI
    private LinearLayout commentLayout;
    private ImageView faceButton;
    private EditText commentInput;
    TextView praiseText;
    private TextView sendButton;
    private View faceInputLayout;

    /**
     * Ordered newest first, with posts still being sent placed before server or cached rows. Every
     * change to it in this class is followed by notifyDataSetChanged, and the positions the
     * adapter reports are used as indexes into it.
     */
    private ArrayList<Footprint> footprints; // 数据
    private ClassCircleListAdapter adapter;
    /**
     * Zero until initData picks the intent's class_id or the current class from Common. It is sent
     * with timeline requests and post submits, and it filters finished posts arriving through
     * EventBus.
     */
    private int classId = 0;

    /**
     * Advances only when a timeline reply has items. The next page is always lastLoadedPage + 1,
     * so a failed or empty page is asked for again on the next scroll.
     */
    private int lastLoadedPage = FIRST_PAGE; // 上一次加载的是第几页
    /**
     * Page of the latest timeline request. The response listener reads this field when the reply
     * arrives, and its value there decides whether the reply is handled as page one.
     */
    private int currentPage = FIRST_PAGE; // 当前是第几页
    /**
     * Set when a page comes back shorter than PAGE_SIZE or page one comes back empty. Only a
     * page-one reply clears it, and while it is set the scroll listener asks for no more pages.
     */
    private boolean noMoreResult = false; // 是否已经没有新的结果
    /**
     * Guards against overlapping timeline requests. It is set before a load starts and again in
     * the listener's onStart, and cleared in its onFinish.
     */
    private boolean requesting = false; // 是否正在请求

    /**
     * Set when share is tapped in the more popup, then read by getFirstImagePath and by the share
     * dialog call.
     */
    private Footprint pendingShareFootprint; // 待分享的动态
    private HashSet<Integer> selectedIds = new HashSet<Integer>();
    /**
     * Set to the current wall-clock time each time page one is requested.
     */
    private long lastRefreshTime = 0;
    TextView emptyText;
    private View emptyView; // 数据为空时的提示view
    private ImageView coverImage;

    /**
     * Built in onCreate. The camera intent writes its picture to tempCaptureUri, and
     * onActivityResult checks this file instead of the result intent.
     */
    private File tempCaptureFile;
    private Uri tempCaptureUri;
    private View emptyIcon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because initData hands the adapter to listView and
        // updateHeaderView looks up views that initViews created. Registering with EventBus lets
        // onEventMainThread receive posts until onDestroy unregisters.
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_class_circle);
        initViews();
        initData();
        tempCaptureFile = FileUtils.getCacheFileInDir(ALBUM_DIR, "tempCapture.jpg");
        tempCaptureUri = Uri.fromFile(tempCaptureFile);
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        // A non-empty title extra replaces the top-bar title. A missing or empty extra leaves the
        // layout's own title.
        if (getIntent() != null && getIntent().hasExtra("title") && !TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            ((TextView)findViewById(R.id.tv_top_bar_title)).setText(getIntent().getStringExtra("title"));
        }
        ImageView leftImage = (ImageView) findViewById(R.id.iv_top_bar_back);
        leftImage.setOnClickListener(this);
        ImageView rightImage = (ImageView) findViewById(R.id.iv_top_bar_right);
        rightImage.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // The refresh spinner color comes from the theme's highlightedTextColor attribute, so it
        // follows whichever theme ThemeUtils applied.
        int swipeRefreshLayoutTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor).resourceId;
        refreshLayout.setColorSchemeResources(swipeRefreshLayoutTheme);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh always goes back to page one. The page-one reply clears the list
                // and rebuilds it from the sending posts plus the new page.
                currentPage = FIRST_PAGE;
                loadPage(currentPage);
            }
        });
        listView = (LoadMoreListView) findViewById(R.id.lmlv_content);
        // Inflated against listView for its layout params but not attached, then added as a
        // non-selectable header. While the adapter is empty the list shows emptyView in place of
        // its rows and header, which is why updateHeaderView fills whichever of the two is
        // showing.
        headerView = getLayoutInflater().inflate(R.layout.view_header_lv_class_circle, listView, false);
        emptyView = findViewById(R.id.empty);
        emptyIcon = findViewById(R.id.empty_icon);
        listView.setEmptyView(emptyView);
        listView.addHeaderView(headerView, null, false);
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Logger.d("onLastItemVisible: mIsNoMoreResult: " + noMoreResult + ", mList.size(): " + footprints.size() + ", mIsRequesting: " + requesting);
                // Nothing more is loaded after the last page, while the list is empty, or while
                // another request is running.
                if (noMoreResult || footprints.size() <= 0 || requesting) {
                    return;
                }
                // Set here, before the request's onStart runs, so repeated last-item callbacks
                // during the same scroll do not queue the same page twice.
                requesting = true;
                // Based on lastLoadedPage rather than currentPage, so after a failed page the same
                // page number is requested again.
                currentPage = lastLoadedPage + 1;
                loadPage(currentPage);
            }
        });
        // Places the emoji fragment in its container once. The panel is then shown and hidden
        // through faceInputLayout.
        showEmojiPanel(false);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        faceButton = (ImageView) commentLayout.findViewById(R.id.iv_comment_face);
        commentInput = (EditText) commentLayout.findViewById(R.id.et_comment);
        sendButton = (TextView) commentLayout.findViewById(R.id.tv_comment_send);
        faceInputLayout = findViewById(R.id.ll_face_input);
        // Any touch on the list closes an open comment bar and its keyboard. Returning false lets
        // the list still scroll and handle the touch.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (commentLayout.getVisibility() == View.VISIBLE) {
                    ViewUtils.hideKeyboard(commentLayout);
                    commentLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // A positive class_id extra wins. Zero or a missing extra falls back to the current class
        // in Common.
        if (intent.getIntExtra("class_id",0)>0) {
            classId = intent.getIntExtra("class_id",0);
        } else {
            classId = Common.getInstance().getCurrentClassId();
        }
        footprints = new ArrayList<Footprint>();
        adapter = new ClassCircleListAdapter(this, footprints);
        adapter.setOnViewsClickListener(this);
        listView.setAdapter(adapter);
        // Marked as requesting before anything loads, so the last-item listener cannot start a
        // second page while the first is still pending.
        requesting = true;
        updateHeaderView();
        // Integer.MAX_VALUE as the end time takes the newest cached rows, so database content
        // shows at once. The page-one reply requested next then clears and replaces it.
        loadOlderFromDb(Integer.MAX_VALUE);
        loadPage(currentPage);
    }

    /**
     * Filters the app-wide sending list down to posts made by the current user in this screen's
     * class. It returns an empty list, never null, when none match or the sending list is null.
     */
    private List<Footprint> getLocalFootprints() {
        List<Footprint> localFootprints = Common.getInstance().getSendingFootprints();
        List<Footprint> joinedFootprints = new ArrayList<Footprint>();
        if (localFootprints != null && !localFootprints.isEmpty()) {
            for (Footprint footprint : localFootprints) {
                if (footprint.getCurrentUserId() == Common.getInstance().getCurrentUserId() && footprint.getClassId() == classId) {
                    joinedFootprints.add(footprint);
                }
            }
        }
        return joinedFootprints;
    }

    private void updateHeaderView() {
        // The header and the empty view are searched for the same child ids, so whichever is
        // showing is filled: the header when the list has items, otherwise the empty view. After
        // the first post lands in an empty list, this must run again so the header gets filled.
        View emptyLayout = footprints != null && !footprints.isEmpty() ? headerView : emptyView;
        Contact currentUser = Common.getInstance().getCurrentUser();
        // Without a current user nothing in the header is filled and coverImage is not assigned.
        // uploadBackground's success callback later loads the new cover into coverImage.
        if (currentUser != null) {
            coverImage = (ImageView) emptyLayout.findViewById(R.id.niv_cover);
            if (!TextUtils.isEmpty(currentUser.getBackground())) {
                ImageUtil.loadImage(this, coverImage, currentUser.getBackground(), 0);
            } else {
                coverImage.setImageResource(ThemeUtils.resolveThemeAttribute(this, R.attr.classCircleTopImageView).resourceId);
            }
            // Tapping the cover opens the choice between camera and gallery for a new background.
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChangeCoverDialog();
                }
            });
            ImageView currentUserIcon = (ImageView) emptyLayout.findViewById(R.id.niv_avatar);
            ImageUtil.loadImage(this, currentUserIcon, currentUser.getAvatar().getSmall(), R.drawable.df_avatar);
            // Tapping the user's avatar opens the album list screen.
            currentUserIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClassCircleActivity.this, AlbumListActivity.class);
                    startActivity(intent);
                }
            });
            if (!TextUtils.isEmpty(currentUser.getScreenName())) {
                TextView currentUserName = (TextView) emptyLayout.findViewById(R.id.tv_username);
                currentUserName.setText(currentUser.getScreenName());
            }

            // Counts unread comment and praise notices for this user and class, newest first, so
            // the first row is the latest one and its content feeds the banner. A database error
            // leaves notificationJson null, so the banner is hidden.
            String notificationJson = null;
            long notificationNumber = 0;
            try {
                QueryBuilder<Notification, ?> queryBuilder = DatabaseHelper.getInstance().getDao(Notification.class).queryBuilder();
                queryBuilder.orderBy("dateline", false);
                Where where = queryBuilder.where();
                where.and(
                        where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                        where.eq("class_id", NormalUtil.getCurrentClassId()),
                        where.or(
                                where.eq("type", "comment"),
                                where.eq("type", "praise")
                        ),
                        where.eq("read_status", false));
                List<Notification> queryNumber = queryBuilder.query();
                notificationNumber = queryNumber.size();
                if (notificationNumber > 0) {
                    notificationJson = queryNumber.get(0).getContent();
                }
            } catch (SQLException e) {
                notificationJson = null;
            }

            // 新消息布局
            View newMessagesLayout = emptyLayout.findViewById(R.id.ll_new_messages);
            // The banner needs both a positive count and non-empty content. For example, 3 unread
            // notices show as 3 followed by the many_news text, next to the avatar of the newest
            // notice's sender.
            if (notificationNumber > 0 && !TextUtils.isEmpty(notificationJson)) {

                Logger.json(notificationJson);
                newMessagesLayout.setVisibility(View.VISIBLE);
                ImageView newMessagesAvatar = (ImageView) emptyLayout.findViewById(R.id.iv_new_messages_avatar);
                TextView newMessagesContent = (TextView) emptyLayout.findViewById(R.id.tv_new_messages_content);
                newMessagesContent.setText(notificationNumber + getResources().getString(R.string.many_news));
                try {
                    // The content is parsed as JSON and only from_uavatar.small is read. A parse
                    // failure is logged, leaves the avatar unset, and the count text still shows.
                    JSONObject object = new JSONObject(notificationJson);
                    JSONObject from_uavatar = null;
                    if (object.has("from_uavatar")) {
                        from_uavatar = object.getJSONObject("from_uavatar");
                        if (from_uavatar != null && from_uavatar.has("small")) {
                            String url = from_uavatar.getString("small");
                            ImageUtil.loadImage(this, newMessagesAvatar, url, R.drawable.df_avatar);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                newMessagesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ClassCircleActivity.this, MessageListActivity.class);
                        intent.putExtra("isnotificationmessages", true);
                        startActivity(intent);
                        // Opening the message list hides the banner at once. It is only checked
                        // again on the next updateHeaderView.
                        v.setVisibility(View.GONE);
                    }
                });
            } else {
                newMessagesLayout.setVisibility(View.GONE);
            }

            // 待发状态
            View failedLayout = emptyLayout.findViewById(R.id.ll_has_failed);
            // The pending banner appears only for database rows still marked unfinished whose uuid
            // is not in the in-memory sending list, that is, unfinished posts no longer being
            // uploaded.
            List<Footprint> failedFootprints = findFailedFootprints();
            if (failedFootprints != null && !failedFootprints.isEmpty()) {
                failedLayout.setVisibility(View.VISIBLE);
                failedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ClassCircleActivity.this, FailedCircleActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                failedLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 保存动态到数据库
     *
     * @param items 动态
     */
    private void saveFootprints(List<Footprint> items) {
        // Each row is stamped with the current user and class before createOrUpdate, which inserts
        // or updates by id. The database queries in this class filter on those two columns. A
        // failing row is logged and the rest are still saved.
        Dao<Footprint, Integer> footprintDao = DatabaseHelper.getInstance().getDao(Footprint.class);
        for (Footprint footprint : items) {
            footprint.setCurrentUserId(Common.getInstance().getCurrentUserId());
            footprint.setClassId(Integer.valueOf(NormalUtil.getCurrentClassId()));
            try {
                footprintDao.createOrUpdate(footprint);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从数据库读取早于某个时间的10条动态
     *
     * @param endTime 结束时间
     * @return 从数据库读取的数量
     */
    private int loadOlderFromDb(long endTime) {
        // This reads up to PAGE_SIZE (10) synced rows older than endTime, newest first. While the
        // list is empty, the in-memory posts being sent for this user and class are added before
        // them. The return value counts only the database rows.
        int resultNumber = 0;
        try {
            QueryBuilder<Footprint, ?> queryBuilder = DatabaseHelper.getInstance().getDao(Footprint.class).queryBuilder();
            queryBuilder.orderBy("dateline", false);
            Where where = queryBuilder.where();
            where.and(
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.eq("class_id", NormalUtil.getCurrentClassId()),
                    where.eq("is_unfinished", false), // 非待发状态
                    where.lt("dateline", endTime)); // 早于endTime
            // Caps the read at one page, so scrolling back through cached rows proceeds in steps
            // of PAGE_SIZE.
            queryBuilder.limit((long) PAGE_SIZE);
            List<Footprint> data = queryBuilder.query();
            List<Footprint> localFootprints = getLocalFootprints();
            // Sending posts are put in front only when the list is empty, so they are not added
            // twice when this runs again for older rows.
            if (footprints.isEmpty() && !localFootprints.isEmpty()) {
                footprints.addAll(localFootprints);
            }
            if (!data.isEmpty()) {
                footprints.addAll(data);
            }
            if (!footprints.isEmpty()) {
                adapter.notifyDataSetChanged();
            }
            // Refreshed in case the list just went from empty to filled and the header must take
            // the empty view's place.
            updateHeaderView();
            resultNumber = data.size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultNumber;
    }

    /**
     * 读取未发状态
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return 结果
     */
    private List<Footprint> queryUnfinishedFootprints(long startTime, long endTime) {
        // Returns pending rows whose dateline lies in the inclusive range, newest first, or null
        // when the query throws.
        List<Footprint> data = null;
        try {
            QueryBuilder<Footprint, ?> queryBuilder = DatabaseHelper.getInstance().getDao(Footprint.class).queryBuilder();
            queryBuilder.orderBy("dateline", false);
            Where where = queryBuilder.where();
            where.and(
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.eq("class_id", NormalUtil.getCurrentClassId()),
                    where.eq("is_unfinished", true), // 待发状态
                    where.between("dateline", startTime, endTime));
            data = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 查找存在本地文件的动态
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return 符合条件的动态
     */
    private List<Footprint> queryLocalAttachmentFootprints(long startTime, long endTime) {
        // Same filter as queryUnfinishedFootprints, except that it selects rows flagged
        // has_local_attachments. Returns null on a database error.
        List<Footprint> data = null;
        try {
            QueryBuilder<Footprint, ?> queryBuilder = DatabaseHelper.getInstance().getDao(Footprint.class).queryBuilder();
            queryBuilder.orderBy("dateline", false);
            Where where = queryBuilder.where();
            where.and(
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.eq("class_id", NormalUtil.getCurrentClassId()),
                    where.eq("has_local_attachments", true),
                    where.between("dateline", startTime, endTime));
            data = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 删除未发状态的动态
     */
    private void deleteUnfinishedFootprints() {
        // Removes every pending row of this user and class, whatever its dateline. The timeline
        // listener calls it when page one comes back empty.
        try {
            DeleteBuilder<Footprint, ?> deleteBuilder = DatabaseHelper.getInstance()
                    .getDao(Footprint.class).deleteBuilder();
            Where where = deleteBuilder.where();
            where.and(
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.eq("class_id", NormalUtil.getCurrentClassId()),
                    where.eq("is_unfinished", true));
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除已同步数据
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return 删除数量
     */
    private int deleteSyncedFootprints(long startTime, long endTime) {
        int delete = 0;
        try {
            // Rows whose ids are in the in-memory sending list, rows still holding local
            // attachments, and pending rows are kept. Only plain synced rows in the inclusive
            // dateline range are removed. Returns the number deleted, or 0 on failure.
            DeleteBuilder<Footprint, ?> deleteBuilder = DatabaseHelper.getInstance()
                    .getDao(Footprint.class).deleteBuilder();
            Where where = deleteBuilder.where();
            // Ids of posts being sent, collected so that notIn keeps their rows. When nothing is
            // being sent, the list stays empty.
            ArrayList<Integer> items = new ArrayList<Integer>();
            if (!Common.getInstance().getSendingFootprints().isEmpty()) {
                for (Footprint footprint : Common.getInstance().getSendingFootprints()) {
                    items.add(footprint.getId());
                }
            }
            where.and(
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.eq("class_id", NormalUtil.getCurrentClassId()),
                    where.eq("has_local_attachments", false),
                    where.eq("is_unfinished", false),
                    where.notIn("id", items),
                    where.between("dateline", startTime, endTime));
            delete = deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return delete;
    }

    /**
     * Matches on dateline, not id, so every row of this user and class that has the same dateline
     * as the deleted post is removed.
     */
    private void deleteFootprintFromDb(Footprint footprint) {
        try {
            DeleteBuilder<Footprint, ?> deleteBuilder = DatabaseHelper.getInstance()
                    .getDao(Footprint.class).deleteBuilder();
            Where where = deleteBuilder.where();
            where.and(
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.eq("class_id", NormalUtil.getCurrentClassId()),
                    where.eq("dateline", footprint.getDateline()));
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void loadPage(int page) {
        Logger.d("getListData: " + page);
        if (page == FIRST_PAGE) {
            lastRefreshTime = System.currentTimeMillis();
        }
        // Each call builds a new request for the given page and size with a fresh listener, which
        // handles the reply according to currentPage. setShouldCache(true) lets Volley keep the
        // reply, while the listener's onCacheResponse does nothing with it.
        ApiFootprintsPublicTimelineRequest request = new ApiFootprintsPublicTimelineRequest(classId,
                page, PAGE_SIZE, new UsersPublicTimeLineResponseListener());
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onClick(View v) {
        // Back hides the keyboard before finishing. The right button opens the post screen, whose
        // result comes back in onActivityResult under REQUEST_CODE_20.
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                ViewUtils.hideKeyboard(this);
                finish();
                break;
            case R.id.iv_top_bar_right:
                Intent intent = new Intent(this, PostClassCircleActivity.class);
                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_20);
                break;
        }
    }

    /**
     * Returns an empty string when the pending share post has no attachments, otherwise the first
     * attachment's photo, which the share dialog receives as its image.
     */
    private String getFirstImagePath() {
        return pendingShareFootprint.getAttachments() == null || pendingShareFootprint.getAttachments().size() == 0
                ? "" : pendingShareFootprint.getAttachments().get(0).getPhoto();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result code other than RESULT_OK is ignored. REQUEST_CODE_20 is a new post,
        // REQUEST_CODE_18 is a camera capture, and REQUEST_CODE_17 is a gallery pick.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_20) {
                if (data != null && data.getBooleanExtra("posted", false) &&
                        data.hasExtra("footprint") && data.getSerializableExtra("footprint") != null) {
                    Footprint footprint = (Footprint) data.getSerializableExtra("footprint");
                    if (footprint.getAttachments() != null && footprint.getAttachments().size() > 0) {

                    }
                    // The returned post goes to the very top and is tracked in the sending list
                    // before processUpload starts with the first attachment and zero retries.
                    footprints.add(0, footprint);
                    adapter.notifyDataSetChanged();
                    // A size of one means the list was empty a moment ago, so the header must
                    // replace the empty view.
                    if (footprints.size() == 1) {
                        updateHeaderView();
                    }
                    Common.getInstance().getSendingFootprints().add(footprint);
                    processUpload(footprint, 0, 0);
                }
            } else if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_18) {
                // The camera writes to tempCaptureFile, so the file's existence, not the result
                // intent, decides whether a picture arrived. If compression fails, an error toast
                // is shown instead of an upload.
                if (tempCaptureFile.exists()) {
                    PictureInfo pictureInfo = PictureUtils.compressPicture(ALBUM_DIR, tempCaptureUri);
                    if (pictureInfo == null) {
                        Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                    } else {
                        uploadBackground(pictureInfo.getFile());
                    }
                }
            } else {
                // With result data, this branch only handles the gallery pick and then returns.
                // The share SSO callback below is reached only when data is null.
                if (data != null) {
                    if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_17) {
                        PictureInfo pictureInfo = PictureUtils.compressPicture(ALBUM_DIR, SystemCameraUtil.getPickedImageUri(data, this, false));
                        if (pictureInfo == null) {
                            Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                        } else {
                            uploadBackground(pictureInfo.getFile());
                        }
                    }
                    return;
                }
                // Other request codes are forwarded to the share library's SSO handler when one is
                // registered for that code.
                UMSsoHandler handler = ShareUtil.shareService.getConfig().getSsoHandler(requestCode);
                if (handler != null) {
                    handler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Posts the picture and the access token as a multipart form to the background endpoint. If
     * the file cannot be opened, the request is still sent without the pic part. A progress dialog
     * is shown in onStart and closed on success or failure.
     */
    private void uploadBackground(File file) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("access_token", Common.getInstance().getAccessToken());
        try {
            requestParams.put("pic", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        FileTransferClient.getClient().post(AppConfig.getInstance().getBaseUrl() + "api/users/background.json", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ProgressDialog.getInstance().dismiss();
                try {
                    // The reply's userattach.attach value becomes the user's background. It is
                    // stored on the current user, set back through setCurrentUser, and loaded into
                    // the cover view. A reply without those keys is logged and leaves the cover
                    // unchanged.
                    JSONObject userAttachObject = response.getJSONObject("userattach");
                    String background = userAttachObject.getString("attach");
                    Common.getInstance().getCurrentUser().setBackground(background);
                    Common.getInstance().setCurrentUser(Common.getInstance().getCurrentUser());
                    ImageUtil.loadImage(ClassCircleActivity.this, coverImage, background, 0, true);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.e(throwable, "onFailure: " + statusCode + ", response: " + responseString);
                ProgressDialog.getInstance().dismiss();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {
                ProgressDialog.getInstance().show(ClassCircleActivity.this, R.string.uploading_background);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    @Override
    public void onFootprintMenuClick(int index, Footprint footprint, View sourceView) {
        showMorePopup(index, footprint, sourceView);
    }

    @Override
    public void onCommentClick(int oldName, final Footprint footprint, final Footprint.Comment comment) {
        // Tapping one's own comment offers copy, delete and cancel. Tapping anyone else's comment
        // opens the reply bar, with oldName passed on as the list position.
        if (comment.getUser().getId() == Common.getInstance().getCurrentUserId()) {
            hideCommentInput();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.hint);
            builder.setItems(new String[]{
                    getString(R.string.copy),
                    getString(R.string.delete_collection),
                    getString(R.string.cancel)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the item index in the order given: 0 is copy and 1 is
                            // delete. Index 2, cancel, needs no action because the list dialog
                            // closes itself.
                            switch (which) {
                                case 0:
                                    TextUtil.copy(comment.getDetail(), ClassCircleActivity.this);
                                    Toast.makeText(MyApplication.getInstance(), R.string.copy_done, Toast.LENGTH_SHORT).show();
                                    break;
                                case 1:
                                    deleteComment(footprint, comment);
                                    break;
                            }
                        }
                    });
            builder.create().show();
        } else {
            showCommentInput(oldName, footprint, comment);
        }
    }

    private void deleteComment(final Footprint footprint, final Footprint.Comment comment) {
        ApiCommentsFootprintDeleteRequest request = new ApiCommentsFootprintDeleteRequest(comment.getId(),
                new ResponseListener<ResultResponse>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onCacheResponse(ResultResponse response) {

                    }

                    @Override
                    public void onResponse(ResultResponse response) {
                        // Finds the post by id and removes the comment by id. Breaking right after
                        // remove keeps the for-each from advancing its iterator over the changed
                        // list, which would throw ConcurrentModificationException.
                        for (Footprint target : footprints) {
                            if (footprint.getId() != target.getId()) continue;
                            if (target.getComments() == null || target.getComments().isEmpty()) break;
                            for (Footprint.Comment targetComment : target.getComments()) {
                                if (targetComment.getId() == comment.getId()) {
                                    target.getComments().remove(targetComment);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            break;
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Server errors carried in a CustomError show the server's message. Any
                        // other failure shows the generic network error text.
                        if (error instanceof CustomError) {
                            InterfaceResponse response = ((CustomError) error).getResponse();
                            Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onFootprintClick(final int index, final Footprint footprint) {
        // Asks for confirmation in a custom dialog. The window attributes, full width with 20dp
        // padding on every side, are applied after show to the window the dialog created.
        final Dialog dialog = new Dialog(ClassCircleActivity.this, R.style.dialog);
        View inflate = LayoutInflater.from(ClassCircleActivity.this).inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(inflate);
        dialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        int padding = BaseInfoUtil.dipToPx(MyApplication.getInstance(), 20);
        window.getDecorView().setPadding(padding, padding, padding, padding);
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        TextView title_dialog_confirm = (TextView) inflate.findViewById(R.id.tv_title);
        title_dialog_confirm.setText(R.string.hint);
        inflate.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
        TextView tv_content = (TextView) inflate.findViewById(R.id.tv_content);
        tv_content.setVisibility(View.VISIBLE);
        tv_content.setText(R.string.make_sure_delete);
        TextView btn_left_dialog_confirm = (TextView) inflate.findViewById(R.id.tv_left);
        btn_left_dialog_confirm.setText(R.string.cancel);
        TextView btn_right_dialog_confirm = (TextView) inflate.findViewById(R.id.tv_right);
        btn_right_dialog_confirm.setText(R.string.ok);
        btn_left_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        btn_right_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the delete request is queued. The list changes only
                // when the server confirms the delete.
                dialog.cancel();
                deleteFootprint(index, footprint);
            }
        });
    }

    @Override
    public void onPicsExpand(int position, Footprint footprint) {
        // Only posts linked to an album open the album manager. Taps on other posts are ignored.
        if (footprint != null && footprint.getAlbum() != null) {
            Intent intent = new Intent(this, ClassAlbumManageActivity.class);
            intent.putExtra("album", footprint.getAlbum());
            startActivity(intent);
        }
    }

    private void deleteFootprint(final int index, final Footprint footprint) {
        final int footprintId = footprint.getId();
        ApiFootprintsFootprintDeleteRequest request = new ApiFootprintsFootprintDeleteRequest(footprintId,
                new ResponseListener<ResultResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onCacheResponse(ResultResponse response) {

                    }

                    @Override
                    public void onResponse(ResultResponse response) {
                        // Nothing changes once the screen is finishing. The post is removed from
                        // the list either at the given index, when the size check passes and that
                        // slot still holds this id, or by a scan for the id. The database rows are
                        // removed afterwards.
                        if (!isFinishing()) {
                            if (footprints != null && footprints.size() != 0) {
                                if (footprints.size() > index + 1 && footprints.get(index).getId() == footprintId) {
                                    footprints.remove(index);
                                } else {
                                    for (Footprint item : footprints) {
                                        if (item.getId() == footprintId) {
                                            footprints.remove(item);
                                            break;
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                deleteFootprintFromDb(footprint);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof CustomError) {
                            CustomError customError = (CustomError) error;
                            if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null
                                    && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                                Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                }
        );
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }


    /**
     * Shows the more actions beside the anchor. The current user's own unfinished post gets only
     * the mask, with no actions bound. Any other post gets comment, praise and share actions.
     * Praise becomes cancel when the user is already among the praisers, which is recorded by
     * setting isZan to 1.
     */
    private void showMorePopup(final int position, final Footprint footprint, View anchorView) {
        View contentView = View.inflate(ClassCircleActivity.this, R.layout.view_pw_class_circle_more, null);
        View comment = contentView.findViewById(R.id.ll_post_comment);
        final View praise = contentView.findViewById(R.id.ll_post_praise);
        View share = contentView.findViewById(R.id.ll_post_share);
        View maskView = contentView.findViewById(R.id.ll_mask);
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        String info = "footprint.getUser().getId() == Common.getInstance().getCurrentUserId(): " + (footprint.getUser().getId() == Common.getInstance().getCurrentUserId())
                + ", footprint.isUnfinished(): " + footprint.isUnfinished();
        Logger.d(info);
        int isZan = 0;
        if ((footprint.getUser().getId() == Common.getInstance().getCurrentUserId() && footprint.isUnfinished())) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
            if (footprint.getPraises() != null && footprint.getPraises().size() > 0) {
                boolean hasPraised = false;
                for (Footprint.Praise praiseItem : footprint.getPraises()) {
                    if (praiseItem.getUser().getId() == Common.getInstance().getCurrentUserId()) {
                        hasPraised = true;
                        break;
                    }
                }
                if (hasPraised) {
                    isZan = 1;
                    praiseText = (TextView) contentView.findViewById(R.id.tv_post_praise);
                    praiseText.setText(R.string.cancel);
                    praise.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                            cancelPraise(position, footprint);
                        }
                    });
                }
            }
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    showCommentInput(position, footprint, null);
                }
            });
            // Bound only when no cancel action was bound above, so the praise row ends up with
            // exactly one listener.
            if (isZan == 0) {
                praise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        addPraise(position, footprint);
                    }
                });
            }
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pendingShareFootprint = footprint;
                    popupWindow.dismiss();
                    // A first photo that does not start with http is treated as not yet uploaded,
                    // and sharing is refused with a toast. Otherwise the post's own share flag
                    // decides whether the share dialog opens.
                    if (footprint.getAttachments() != null && footprint.getAttachments().size() > 0 && !footprint.getAttachments().get(0).getPhoto().startsWith("http")) {
                        Toast.makeText(MyApplication.getInstance(), R.string.this_content_uploading, Toast.LENGTH_SHORT).show();
                    } else {
                        if (footprint.isShare()) {
                            ShareUtil.showShareDialog(ClassCircleActivity.this,
                                    getResources().getString(R.string.app_name) + getResources().getString(R.string.is_class_circle),
                                    pendingShareFootprint.getDetail(), getFirstImagePath(), pendingShareFootprint.getShortUrl(), "");
                        } else {
                            Toast.makeText(MyApplication.getInstance(), R.string.this_no_share, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
        // A background drawable, here a transparent one, is needed for outside touches to dismiss
        // a PopupWindow on older platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // measure(0, 0) passes unspecified specs and gives the popup's natural size before it is
        // shown. The popup sits to the left of the anchor with a 5dp gap and is centered on it
        // vertically. For an anchor at y 400 that is 40 high, with a popup 100 high, tempSpace is
        // 30 and the popup starts at y 370.
        contentView.measure(0, 0);
        int selfHeight = contentView.getMeasuredHeight();
        int anchorViewHeight = anchorView.getHeight();
        int tempSpace = (selfHeight - anchorViewHeight) / 2;
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] - contentView.getMeasuredWidth() - BaseInfoUtil.dipToPx(5), location[1] - tempSpace);
    }

    private void showCommentInput(final int position, final Footprint footprint, final Footprint.Comment footprintComment) {
        // Each opening starts in keyboard mode, with the emoji panel hidden and the face icon
        // shown.
        faceInputLayout.setVisibility(View.GONE);
        faceButton.setImageResource(ThemeUtils.resolveThemeAttribute(this, R.attr.chatFaceIcon).resourceId);
        commentLayout.setVisibility(View.VISIBLE);
        if (footprintComment != null) {
            // A reply shows the reply text plus the author's screen name as its hint. A top-level
            // comment clears the hint.
            commentInput.setHint(getResources().getString(R.string.reply) + footprintComment.getUser().getScreenName() + ": ");
        } else {
            commentInput.setHint("");
        }
        commentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
            }
        });

        // 点击edittext隐藏表情
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                faceInputLayout.setVisibility(View.GONE);
                ViewUtils.showKeyboard(commentInput);
                faceButton.setImageResource(ThemeUtils.resolveThemeAttribute(ClassCircleActivity.this, R.attr.chatFaceIcon).resourceId);
                return false;
            }
        });

        // The listeners are rebound on every opening, so send targets the post and comment of the
        // latest tap. Blank or whitespace-only text is not sent.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentInput.getText().toString().trim().length() > 0) {
                    sendComment(commentInput.getText().toString().trim(), position, footprint, footprintComment);
                }
            }
        });
        faceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faceInputLayout.getVisibility() == View.GONE) {
                    ViewUtils.hideKeyboard(commentInput);
                    // The keyboard is hidden first and the panel is shown 100 ms later, so the
                    // panel appears after the keyboard has begun closing rather than at the same
                    // moment.
                    commentInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            faceInputLayout.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                    faceButton.setImageResource(ThemeUtils.resolveThemeAttribute(ClassCircleActivity.this, R.attr.chatKeyboardIcon).resourceId);
                } else {
                    faceInputLayout.setVisibility(View.GONE);
                    ViewUtils.showKeyboard(commentInput);
                    faceButton.setImageResource(ThemeUtils.resolveThemeAttribute(ClassCircleActivity.this, R.attr.chatFaceIcon).resourceId);
                }
            }
        });
    }

    private void sendComment(String comment, final int adapterItemPosition, final Footprint footprint, Footprint.Comment footprintComment) {
        // A parent comment id of 0 makes a top-level comment. A reply passes the id of the tapped
        // comment.
        ApiCommentsFootprintAddRequest request = new ApiCommentsFootprintAddRequest(footprint.getId(),
                footprintComment != null ? footprintComment.getId() : 0, comment,
                new ResponseListener<CommentsCreateFootprintCommentResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onCacheResponse(CommentsCreateFootprintCommentResponse response) {

                    }

                    @Override
                    public void onResponse(CommentsCreateFootprintCommentResponse response) {
                        if (!isFinishing() && response.getComment() != null) {
                            // The returned comment is appended to the post at the position
                            // captured when the bar opened, and the comment list is created first
                            // if it was null. The bar is then cleared and closed.
                            if (footprints.get(adapterItemPosition).getComments() == null) {
                                footprints.get(adapterItemPosition).setComments(new ArrayList<Footprint.Comment>());
                            }
                            footprints.get(adapterItemPosition).getComments().add(response.getComment());
                            hideCommentInput();
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof CustomError) {
                            InterfaceResponse response = ((CustomError) error).getResponse();
                            Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Removes the current user's praise on the server first. The local list is only changed after
     * the server reports success.
     */
    private void cancelPraise(final int index, final Footprint footprint) {
        ApiPraisesFootprintDeleteRequest request = new ApiPraisesFootprintDeleteRequest(footprint.getId(),
                new ResponseListener<ResultResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onCacheResponse(ResultResponse response) {

                    }

                    @Override
                    public void onResponse(ResultResponse response) {
                        if (!isFinishing() && response.isStatus()) {
                            String userName = Common.getInstance().getCurrentUser().getScreenName();

                            if (footprints != null) {
                                // The labeled break leaves both loops once the first praise whose
                                // user screen name equals the current user's has been removed, so
                                // only one praise is taken off. The toast shows whenever the
                                // server reports success, even if no local praise matched.
                                outer:
                                for (int i = 0; i < footprints.size(); i++) {
                                    if (footprints.get(i).getId() == footprint.getId()) {
                                        for (int j = 0; j < footprints.get(i).getPraises().size(); j++) {
                                            if (footprints.get(i).getPraises().get(j).getUser().getScreenName().equals(userName)) {
                                                footprints.get(i).getPraises().remove(j);
                                                adapter.notifyDataSetChanged();
                                                break outer;
                                            }
                                        }
                                    }
                                }
                            }
                            GravityToast.show(MyApplication.getInstance(), R.string.cancel_zan, Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof CustomError) {
                            InterfaceResponse response = ((CustomError) error).getResponse();
                            Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    private void addPraise(final int index, final Footprint footprint) {
        ApiPraisesFootprintAddRequest request = new ApiPraisesFootprintAddRequest(
                footprint.getId(),
                new ResponseListener<PraisesCreateFootprintPraiseResponse>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onCacheResponse(PraisesCreateFootprintPraiseResponse response) {

                    }

                    @Override
                    public void onResponse(PraisesCreateFootprintPraiseResponse response) {
                        if (!isFinishing() && response.getPraise() != null) {
                            PraisesCreateFootprintPraiseResponse.Praise targetPraise = response.getPraise();
                            // Praise is an inner class of Footprint, so creating it needs an
                            // enclosing instance, which a throwaway Footprint supplies; a
                            // throwaway UsersShowResponse does the same for Avatar. The local
                            // praise is built from the returned praise id and the current user's
                            // id, name and small avatar.
                            Footprint.Praise praise = new Footprint().new Praise();
                            praise.setId(targetPraise.getPraiseId());
                            UsersShowResponse user = new UsersShowResponse();
                            user.setId(Common.getInstance().getCurrentUserId());
                            user.setScreenName(Common.getInstance().getCurrentUser().getScreenName());
                            UsersShowResponse.Avatar myAvatar = new UsersShowResponse().new Avatar();
                            myAvatar.setSmall(Common.getInstance().getCurrentUser().getAvatar().getSmall());
                            user.setAvatar(myAvatar);
                            praise.setUser(user);
                            // Appended to the post at index, and the praise list is created first
                            // if it was null.
                            if (footprints.get(index).getPraises() == null) {
                                footprints.get(index).setPraises(new ArrayList<Footprint.Praise>());
                            }
                            footprints.get(index).getPraises().add(praise);
                            adapter.notifyDataSetChanged();
                            GravityToast.show(MyApplication.getInstance(), R.string.zan_success, Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof CustomError) {
                            InterfaceResponse response = ((CustomError) error).getResponse();
                            Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the comment bar. The next one leaves the screen.
        if (commentLayout.getVisibility() == View.VISIBLE) {
            ViewUtils.hideKeyboard(commentLayout);
            commentLayout.setVisibility(View.GONE);
        } else {
            ViewUtils.hideKeyboard(this);
            super.onBackPressed();
        }
    }

    /**
     * Clears both the text and the hint, so the next opening starts empty.
     */
    private void hideCommentInput() {
        commentInput.setText("");
        commentInput.setHint("");
        ViewUtils.hideKeyboard(commentLayout);
        commentLayout.setVisibility(View.GONE);
    }

    private void showEmojiPanel(boolean show) {
        // replace swaps out whatever fragment sits in the emojicon container, so the container
        // never holds more than one fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.emojicon, EmojiconsFragment.newInstance(show)).commit();
    }


    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Backspace and emoji taps from the panel both edit the comment input.
        EmojiconsFragment.backspace(commentInput);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(commentInput, emojicon);
    }

    //选择封面
    private void showChangeCoverDialog() {
        // Hides any soft keyboard through the decor view's window token before showing the choice
        // dialog.
        View v = getWindow().peekDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        AlertDialog.Builder builder = new AlertDialog.Builder(ClassCircleActivity.this);
        builder.setTitle(R.string.change_pic_album);
        builder.setItems(new String[]{getString(R.string.take_phone), getString(R.string.from_pic), getString(R.string.cancel)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:// 相机
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // EXTRA_OUTPUT makes the camera write the full picture to the temp file,
                        // which onActivityResult then checks under REQUEST_CODE_18.
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempCaptureUri);
                        startActivityForResult(captureIntent, Constant.REQUEST_CODE.REQUEST_CODE_18);
                        break;
                    case 1:// 相册
                        // The gallery pick returns the chosen image in the result intent, which
                        // onActivityResult resolves under REQUEST_CODE_17.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_17);
                        break;
                }
            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the subscription made in onCreate, so EventBus stops delivering posts to
        // this finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //发布消息
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(Footprint footprint) {
        // Receives posts on the main thread. An unfinished post is treated as new: it goes to the
        // top, joins the sending list, refreshes the header and starts its upload. A finished
        // post, such as the saved copy posted after a submit, is shown only for this class. The
        // item with the same uuid is removed and the new copy is put at the top.
        if (footprint != null) {
            Logger.d("onEventMainThread: footprint.isUnfinished(): " + footprint.isUnfinished() + ", footprint.getDetail(): " + footprint.getDetail());
            if (footprint.isUnfinished()) {
                footprints.add(0, footprint);
                adapter.notifyDataSetChanged();
                Common.getInstance().getSendingFootprints().add(footprint);
                updateHeaderView();
                processUpload(footprint, 0, 0);
            } else {
                Logger.d("mClassId: " + classId + ", footprint.getClassId(): " + footprint.getClassId());
                if (classId == footprint.getClassId()) {
                    if (!footprints.isEmpty()) {
                        for (Footprint oldFootprint : footprints) {
                            // Removal by uuid inside the for-each is followed at once by break, so
                            // the iterator is not used again after the change.
                            if (oldFootprint.getUuid().equals(footprint.getUuid())) {
                                footprints.remove(oldFootprint);
                                break;
                            }
                        }
                    }
                    Logger.d("mList.size(): " + footprints.size());
                    footprints.add(0, footprint);
                    Logger.d("mList.size(): " + footprints.size());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles every timeline page. onStart and onFinish toggle requesting and the refresh spinner
     * around each request.
     */
    private class UsersPublicTimeLineResponseListener implements ResponseListener<FootprintsPublicTimeLineResponse> {

        @Override
        public void onStart() {
            requesting = true;

            refreshLayout.setRefreshing(true);
        }

        @Override
        public void onFinish() {
            requesting = false;
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onCacheResponse(FootprintsPublicTimeLineResponse response) {

        }

        @Override
        public void onResponse(FootprintsPublicTimeLineResponse response) {
            List<Footprint> addItems = new ArrayList<Footprint>();
            emptyIcon.setVisibility(View.VISIBLE);
            // 第一页
            if (currentPage == FIRST_PAGE) {
                // A page-one reply resets paging and drops everything shown, including rows read
                // from the database. The list then starts again from this user's posts still being
                // sent.
                noMoreResult = false;
                footprints.clear();
                List<Footprint> localFootprints = getLocalFootprints();
                if (!localFootprints.isEmpty()) {
                    footprints.addAll(localFootprints);
                }
            }
            if (response != null && response.getFootprints() != null && response.getFootprints().size() > 0) {
                List<Footprint> pageFootprints = response.getFootprints();
                if (pageFootprints.size() < PAGE_SIZE) { // 返回结果小于10, 证明没有更多新结果
                    noMoreResult = true;
                }
                // startTime is the oldest dateline on the page. If the list has items,
                // deleteEndTime is the dateline of its last item before trimming. Every shown item
                // at or older than the page's newest dateline is then dropped so the page replaces
                // them. Example: with 500, 300 and 200 shown and a page from 250 down to 150, 200
                // is dropped, 500 and 300 are kept, and cached synced rows from 150 to 199 are
                // deleted.
                long startTime = pageFootprints.get(pageFootprints.size() - 1).getDateline();
                long deleteEndTime = Integer.MAX_VALUE;
                if (!footprints.isEmpty()) {
                    deleteEndTime = footprints.get(footprints.size() - 1).getDateline();
                    long endTime = pageFootprints.get(0).getDateline();
                    int startPosition = -1;
                    // The list is newest first, so the first match marks where older items start,
                    // and the loop from the end removes that item and every item after it.
                    for (int i = 0; i < footprints.size(); i++) {
                        if (footprints.get(i).getDateline() <= endTime) { // 找到第一条不晚于endTime的
                            startPosition = i;
                            break;
                        }
                    }
                    if (startPosition > -1) {
                        for (int i = footprints.size() - 1; i >= startPosition; i--) {
                            footprints.remove(i);
                        }
                    }
                }
                addItems.addAll(pageFootprints);
                List<Footprint> saveItems = new ArrayList<Footprint>();
                saveItems.addAll(pageFootprints);
                Logger.d("startTime: " + startTime + ", deleteEndTime: " + deleteEndTime);
                // The range ends at deleteEndTime - 1, so the row at the boundary survives. With
                // nothing shown, the range runs from the page's oldest dateline to
                // Integer.MAX_VALUE - 1, clearing cached synced rows in that span before the page
                // is saved.
                Logger.d("deleteDataFromBase: " + deleteSyncedFootprints(startTime, deleteEndTime - 1));
                footprints.addAll(addItems);
                saveFootprints(saveItems);
                // The page counts as loaded only here, after its rows have been shown and saved
                // with this user and class.
                lastLoadedPage = currentPage;
            } else if (currentPage == FIRST_PAGE) { // 第一页没结果, 删除数据库中未发的动态
                deleteUnfinishedFootprints();
                noMoreResult = true;
            }
            adapter.notifyDataSetChanged();
            // The header is refreshed only for page one, when the list may have switched between
            // empty and filled.
            if (currentPage == FIRST_PAGE) updateHeaderView();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // On failure, older cached rows are appended from the database, starting below the
            // last shown dateline, and the error shows only if none were found. An empty list
            // reads nothing and always shows the error.
            int resultNumber = 0;
            //加载本地数据
            if (!footprints.isEmpty()) {
                resultNumber = loadOlderFromDb(footprints.get(footprints.size() - 1).getDateline());
            }
            if (resultNumber == 0) {
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null
                            && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Listens for the submit of one post and keeps that post, so the reply can be matched to it by
     * uuid.
     */
    private class FootprintsSaveFootprintResponseListener implements ResponseListener<FootprintsCreateFootprintResponse> {
        private Footprint footprint; // 关联的动态

        public FootprintsSaveFootprintResponseListener(Footprint footprint) {
            this.footprint = footprint;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {
            // Dismisses the shared progress dialog when the submit ends, whatever its outcome.
            ProgressDialog.getInstance().dismiss();
        }

        @Override
        public void onCacheResponse(FootprintsCreateFootprintResponse response) {

        }

        @Override
        public void onResponse(FootprintsCreateFootprintResponse response) {
            Logger.d("onResponse: oldId: " + footprint.getId() + "oldUuid: " + footprint.getUuid());
            if (response != null && response.getFootprint() != null) {
                Logger.d("onResponse: newId: " + response.getFootprint().getId() + "newUuid: " + response.getFootprint().getUuid());

                // Marks the local copy finished and picks the toast from its attachment flag: 1
                // gives the all-pictures-uploaded text, and any other value gives the plain
                // success text.
                footprint.setIsUnfinished(false);
                if (footprint.getIsAttach() == 1) {
                    Toast.makeText(MyApplication.getInstance(), R.string.all_pic_upload, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                }

                Footprint savedFootprint = response.getFootprint();
                savedFootprint.setCurrentUserId(Common.getInstance().getCurrentUserId());

                // Walks backward so that removing by index does not skip entries. Every sending
                // entry with this uuid is removed.
                for (int i = Common.getInstance().getSendingFootprints().size() - 1; i >= 0; i--) {
                    if (Common.getInstance().getSendingFootprints().get(i).getUuid().equals(footprint.getUuid())) {
                        Common.getInstance().getSendingFootprints().remove(i);
                    }
                }

                // Delivered to onEventMainThread, which swaps the saved copy into the list for
                // this class. The old row is then replaced in the database.
                EventBus.getDefault().post(savedFootprint);

                //更新数据库中的数据
                replaceFootprintInDb(footprint, savedFootprint);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Submit errors only show a toast. The post is not retried from here.
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null
                        && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the old row, matched by the old post's id, then inserts or updates the saved copy.
     * If the delete throws, the insert is skipped and the error is logged.
     */
    private void replaceFootprintInDb(Footprint oldFootprint, Footprint newFootprint) {
        try {
            Dao<Footprint, Integer> footprintDao = DatabaseHelper.getInstance().getDao(Footprint.class);
            int delete = footprintDao.delete(oldFootprint);
            Logger.d("replaceFootprintToDB: delete: " + delete);
            footprintDao.createOrUpdate(newFootprint);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules the next upload step. A retryCount of 0 runs at once: a post with images goes to
     * fetchUploadToken, and one without local attachments goes straight to submit. Counts 1 and 2
     * wait on a background thread and then repeat the step. A count of 3 or more gives up, drops
     * the post from the sending list and shows a failure toast.
     */
    private void processUpload(final Footprint footprint, final int position, final int retryCount) {
        Logger.d("processData: footprint.getUuid(): " + footprint.getUuid() + ", number: " + position + ", retryCount: " + retryCount);
        if (retryCount <= 0) {
            if (footprint.getLocalAttachments() != null && !footprint.getLocalAttachments().isEmpty()) {
                fetchUploadToken(footprint, position, retryCount);
            } else {
                submitFootprint(footprint);
            }
        } else if (retryCount < 3) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The wait grows with the count: 10 seconds for retry 1 and 15 seconds for
                        // retry 2.
                        Thread.sleep(5000 * (retryCount + 1));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The retry is posted back to the UI thread, where every other upload step
                    // runs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (footprint.getLocalAttachments() != null && !footprint.getLocalAttachments().isEmpty()) {
                                fetchUploadToken(footprint, position, retryCount);
                            } else {
                                submitFootprint(footprint);
                            }
                        }
                    });
                }
            }).start();
        } else {
            Logger.d("processData: retryCount >= 3");
            for (int i = Common.getInstance().getSendingFootprints().size() - 1; i >= 0; i--) {
                if (Common.getInstance().getSendingFootprints().get(i).getUuid().equals(footprint.getUuid())) {
                    Common.getInstance().getSendingFootprints().remove(i);
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the submit request. Only attachments that already have a savePath, the upload key,
     * are listed. Each becomes a JSON object with a fixed jpeg type, its size data and its order
     * number. When none qualify, attachStr stays null and the stored attachment count is left as
     * it was.
     */
    private void submitFootprint(Footprint footprint) {
        int shared = footprint.isShare() ? 1 : 0;
        int synced = footprint.isSync() ? 1 : 0;
        String attachStr = null;
        if (footprint.getLocalAttachments() != null && !footprint.getLocalAttachments().isEmpty()) {
            List<ImageAttachment> attachments = footprint.getLocalAttachments();
            JSONArray imagesFiles = new JSONArray();
            JSONObject object;
            for (int i = 0; i < attachments.size(); i++) {
                ImageAttachment imageAttachment = attachments.get(i);
                if (!TextUtils.isEmpty(imageAttachment.getSavePath())) {
                    try {
                        object = new JSONObject();
                        object.put("savepath", imageAttachment.getSavePath());
                        object.put("mime_type", "image/jpeg");
                        object.put("extension", "jpeg");
                        object.put("width", imageAttachment.getWidth());
                        object.put("height", imageAttachment.getHeight());
                        object.put("size", imageAttachment.getSize());
                        object.put("order_num", imageAttachment.getOrderNumber());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                    imagesFiles.put(object);
                }
            }
            // The count sent equals the number of uploaded images listed. For example, 3 of 4
            // attachments having keys gives 3.
            if (imagesFiles.length() > 0) {
                attachStr = imagesFiles.toString();
                footprint.setAttachNumber(imagesFiles.length());
            }
        }

        // The share and sync flags are sent as 1 or 0, with "android" as the client value and this
        // screen's classId rather than the post's own class.
        ApiFootprintsSaveRequest request = new ApiFootprintsSaveRequest(
                classId, footprint.getScope(), footprint.getDetail(), attachStr, footprint.getUuid(),
                footprint.getAttachNumber(), "android", shared, synced,
                footprint.getStudentIds(), new FootprintsSaveFootprintResponseListener(footprint));
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Inserts or updates by id, and returns null when the database throws.
     */
    private Dao.CreateOrUpdateStatus saveFootprintToDb(Footprint footprint) {
        Dao.CreateOrUpdateStatus status = null;
        try {
            Dao<Footprint, Integer> footprintDao = DatabaseHelper.getInstance().getDao(Footprint.class);
            status = footprintDao.createOrUpdate(footprint);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Loads the upload token cached for this user. It is refetched when it is absent, empty or
     * expired; a token stamped at 1,000,000 ms with expires 3600 stays valid until 4,600,000 ms.
     * Otherwise the cached token is used directly.
     */
    private void fetchUploadToken(final Footprint footprint, final int position, final int retryCount) {
        final ApiQiNiuTokenResponse.QiNiuToken cachedQiNiuToken = CacheUtil.loadObject("circle_upload_config_new_"
                + Common.getInstance().getCurrentUserId(), ApiQiNiuTokenResponse.QiNiuToken.class);
        if (cachedQiNiuToken == null || TextUtils.isEmpty(cachedQiNiuToken.getUpToken())
                || cachedQiNiuToken.getTimestamp() + cachedQiNiuToken.getExpires() * 1000L <= System.currentTimeMillis()) { // 过期
            LogUtil.error(TAG, "UsersGetFootprintUpTokenRequest:");
            ApiQiniuFootprintUpTokenRequest request = new ApiQiniuFootprintUpTokenRequest(new ResponseListener<ApiQiNiuTokenResponse>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onCacheResponse(ApiQiNiuTokenResponse response) {

                }

                @Override
                public void onResponse(ApiQiNiuTokenResponse response) {
                    // The local clock at receipt becomes the timestamp that the expiry check
                    // measures from.
                    ApiQiNiuTokenResponse.QiNiuToken qiNiuToken = response.getQiNiuToken();
                    qiNiuToken.setTimestamp(System.currentTimeMillis());
                    // After a fresh token the upload keeps the current retry count.
                    uploadAttachment(qiNiuToken, footprint, position, retryCount);
                    CacheUtil.saveObject("circle_upload_config_new_"
                            + Common.getInstance().getCurrentUserId(), qiNiuToken);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed token request counts as a failed attempt for the same attachment.
                    processUpload(footprint, position, retryCount + 1);
                }
            });
            request.setShouldCache(false);
            VolleyUtil.addRequest(request, TAG);
        } else {
            uploadAttachment(cachedQiNiuToken, footprint, position, retryCount);
        }
    }

    /**
     * Uploads the attachment at position. A missing file, or a path that is a directory, ends the
     * whole post's upload with no retry: a failure toast is shown and the post leaves the sending
     * list.
     */
    private void uploadAttachment(final ApiQiNiuTokenResponse.QiNiuToken qiNiuToken, final Footprint footprint, final int position, final int retryCount) {
        //加载图片
        String localPath = footprint.getLocalAttachments().get(position).getLocalPath();
        final File pictureFile = new File(Uri.parse(localPath).getPath());
        if (!pictureFile.exists() || pictureFile.isDirectory()) {
            LogUtil.error(TAG, "!pictureFile.exists(): " + pictureFile.toString());
            Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
            for (int i = Common.getInstance().getSendingFootprints().size() - 1; i >= 0; i--) {
                if (Common.getInstance().getSendingFootprints().get(i).getUuid().equals(footprint.getUuid())) {
                    Common.getInstance().getSendingFootprints().remove(i);
                }
            }
            return;
        }
        // The file name is sent as the x:fname custom parameter and, appended to the token's key
        // prefix, forms the storage key.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("x:fname", pictureFile.getName());
        LogUtil.error(TAG, "paramsMap: " + paramsMap);
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(pictureFile.getPath(), qiNiuToken.getKeyPrefix() + pictureFile.getName(), qiNiuToken.getUpToken(),
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        LogUtil.error(TAG, "complete: key: " + key
                                + ", info.isOK(): " + info.isOK() + ", info: " + info
                                + ", response: " + response);
                        if (info.isOK()) {
                            // On success the attachment's id is set to -1 and its savePath to the
                            // returned key, which submitFootprint later sends.
                            if (footprint.getLocalAttachments() != null && footprint.getLocalAttachments().size() > position) {
                                footprint.getLocalAttachments().get(position).setId(-1);
                                footprint.getLocalAttachments().get(position).setSavePath(key);
                            }
                            // With images left, the post is saved so the keys gathered so far are
                            // persisted, and the next image starts with a fresh retry count. After
                            // the last image the post is submitted.
                            if (position + 1 < footprint.getLocalAttachments().size()) {
                                saveFootprintToDb(footprint);
                                processUpload(footprint, position + 1, 0);
                            } else {
                                submitFootprint(footprint);
                            }
                        } else {
                            // A failed upload drops the cached token, so the retry fetches a new
                            // one, and the same image is tried again with one more retry.
                            CacheUtil.removeCache("circle_upload_config_new_" + Common.getInstance().getCurrentUserId());
                            processUpload(footprint, position, retryCount + 1);
                        }
                    }
                }, new UploadOptions(paramsMap, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {

            }
        }, null));
    }

    /**
     * Returns the unfinished rows of this class minus those whose uuid is in the sending list, or
     * null when the query fails. Each removal is followed by break, so the inner for-each does not
     * continue over the changed list.
     */
    private List<Footprint> findFailedFootprints() {
        Logger.d("findFailedFootprints");
        List<Footprint> failedFootprints = queryFailedFootprints();
        if (failedFootprints != null && !failedFootprints.isEmpty()) {
            for (Footprint footprint : failedFootprints) {
                Logger.d("item" + footprint.getUuid());
            }
            List<Footprint> localStatusFootprints = Common.getInstance().getSendingFootprints();
            if (localStatusFootprints != null && !localStatusFootprints.isEmpty()) {
                for (Footprint footprint : localStatusFootprints) {
                    for (Footprint failedFootprint : failedFootprints) {
                        if (footprint.getUuid().equals(failedFootprint.getUuid())) {
                            failedFootprints.remove(failedFootprint);
                            break;
                        }
                    }
                }
            }
        }
        return failedFootprints;
    }

    /**
     * Reads every unfinished row for this user and this screen's classId, newest first, and
     * returns null on a database error.
     */
    private List<Footprint> queryFailedFootprints() {
        List<Footprint> data = null;
        try {
            QueryBuilder<Footprint, ?> queryBuilder = DatabaseHelper.getInstance().getDao(Footprint.class).queryBuilder();
            queryBuilder.orderBy("dateline", false);
            Where where = queryBuilder.where();
            where.and(
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.eq("class_id", classId),
                    where.eq("is_unfinished", true)); // 待发状态
            data = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }
}
