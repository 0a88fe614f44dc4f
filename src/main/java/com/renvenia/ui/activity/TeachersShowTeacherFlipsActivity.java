/*
 * Shows the videos a teacher has published, fetched from the server page by page, with
 * pull-to-refresh, load-more on scroll, deletion and a link to each video's detail screen.
 * loadFlips sends a Volley request, and the inner listener drives all paging state. onStart sets
 * isLoading, onCacheResponse can fill page one from cache, onResponse appends or replaces, and
 * onFinish clears isLoading and runs any refresh that was deferred. The fields isLoading,
 * isLastPage, currentPage, nextPage and refreshPending are shared between the scroll and refresh
 * listeners and these callbacks. Deletion goes from the adapter's delete click to a scope dialog,
 * then deleteFlip, which removes the item only on a successful response. EventBus is registered in
 * onCreate and unregistered in onDestroy; it delivers newly published flips and cover Uris.
 */
package com.renvenia.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.widget.adapter.TeachersShowTeacherFlipsListAdapter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.OnDeleteAdapter;
import net.pellato.android.duxue.entity.request.ApiFlipsDeleteRequest;
import net.pellato.android.duxue.entity.request.ApiFlipsTeacherRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherFlipsResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherFlipsResponse.SchoolClassFlip;

/**
 * 查看教师发布的视频列表的界面
 */
public class TeachersShowTeacherFlipsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = TeachersShowTeacherFlipsActivity.class.getSimpleName();
    private static final int FIRST_PAGE = 1;
    /**
     * Each request asks for 10 items; a page shorter than this marks the end of the data.
     */
    private static final int PAGE_SIZE = 10;
    private ArrayList<SchoolClassFlip> flips;
    private LoadMoreListView flipListView;
    private SwipeRefreshLayout refreshLayout;
    private TeachersShowTeacherFlipsListAdapter flipAdapter;
    private View emptyView;
    /**
     * Stops load-more paging once set; only pull-to-refresh or a deferred refresh clears it.
     */
    private boolean isLastPage = false;
    /**
     * Set in onStart and cleared in onFinish, so it covers the whole life of a page request.
     */
    private boolean isLoading = false;
    /**
     * Records a pull-to-refresh that arrived while a page was loading, so onFinish can run it
     * afterwards.
     */
    private boolean refreshPending = false;
    /**
     * The last page actually applied; it advances only after a response is appended.
     */
    private int currentPage = 1;
    /**
     * The page being requested; appendFlips reads it to decide whether to clear the list or append
     * to it.
     */
    private int nextPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this); // 改变Activity主题
        setContentView(R.layout.activity_show_teachers_flips); // 设置显示的布局

        initViews();
        initAdapter();
        EventBus.getDefault().register(this);// 注册事件订阅
    }

    /**
     * ListView列表元素的初始化方法
     */
    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        emptyView = findViewById(R.id.empty);
        flipListView = (LoadMoreListView) findViewById(R.id.lmlv_class_flips);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        int refreshColorId = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor).resourceId;
        refreshLayout.setColorSchemeResources(refreshColorId);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to FIRST_PAGE makes appendFlips clear the list instead of appending.
                // isLastPage is reset so that scrolling can page again.
                // While another page is loading, the refresh waits until that request finishes.
                if (isLoading) {
                    refreshPending = true;
                    return;
                }
                nextPage = FIRST_PAGE; // 回到第一页数据
                isLastPage = false; // 把标记为最后一页的标志重置
                loadFlips(nextPage); // 根据页码，加载网络数据
            }
        });
        // listView的上拉事件绑定
        flipListView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // An empty list never triggers load-more. For example, with currentPage 2 this
                // requests page 3.
                if (!isLastPage && flips.size() > 0 && !isLoading) {
                    nextPage = currentPage + 1; // 下一页限制器
                    loadFlips(nextPage); // 根据页码，加载网络数据
                }
            }
        });
        flipListView.setOnItemClickListener(this);
    }

    /** 确认删除 */
    private void confirmDelete(final SchoolClassFlip flip) {
        // Used when the video belongs to at most one class, so OK deletes with scope 0 and the
        // user is offered no choice.
        new AlertDialog.Builder(this).setTitle(R.string.are_you_want_delete).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteFlip(flip, 0);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    /** 操作提示框 */
    private void showDeleteOptionsDialog(final SchoolClassFlip flip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.are_you_want_delete);
        // Item 0 deletes with scope 1 (all classes), item 1 deletes with scope 0 (this class
        // only), and item 2, cancel, does nothing.
        builder.setItems(new String[] {
                getString(R.string.delete_all_class_this_video),
                getString(R.string.delete_this_class_this_video),
                getString(R.string.cancel) }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // 删除全部班级中得该记录
                        deleteFlip(flip, 1);
                        break;
                    case 1: // 操作只对自己的班级
                        deleteFlip(flip, 0);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    /** 删除某条Feed操作 */
    private void deleteFlip(final SchoolClassFlip flip, int scope) {
        // The scope goes to the server with the flip id: 1 for every class sharing the video, 0
        // for only this class, as the dialog labels describe.
        ApiFlipsDeleteRequest request = new ApiFlipsDeleteRequest(flip.getFlipId(), scope, new
                ResponseListener() {

                    @Override public void onStart() {

                    }

                    @Override
                    public void onResponse(Object obj) {
                        handleDeleteResult((ResultResponse) obj);
                    }

                    public void onDeleteStarted(ResultResponse response) {

                    }

                    public void handleDeleteResult(ResultResponse response) {
                        // A null response or a false status counts as failure. remove(flip)
                        // matches by object, so the right item goes even if positions shifted
                        // while the dialog was open.
                        if (response != null && response.isStatus()) {
                            flips.remove(flip);
                            flipAdapter.notifyDataSetChanged();
                            Toast.makeText(MyApplication.getInstance(),
                                    R.string.video_delete_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyApplication.getInstance(),
                                    R.string.video_delete_fail, Toast.LENGTH_SHORT)
                                 .show();
                        }
                    }

                    @Override
                    public void onCacheResponse(Object obj) {
                        // A cached delete response only reaches an empty method, and caching is
                        // switched off below anyway.
                        onDeleteStarted((ResultResponse) obj);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof CustomError) {
                            // A CustomError carries the server's error message, which is shown as
                            // is; any other Volley error gets the generic network message.
                            InterfaceResponse errorResp = ((CustomError) error).getResponse();
                            Toast.makeText(MyApplication.getInstance(),
                                    errorResp.getError().getError(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override public void onFinish() {

                    }
                });
        // Caching is disabled so a stored success is never replayed for a later delete.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);

    }

    /** 初始化listview的适配器 */
    private void initAdapter() {
        // The list is created before the first request and before the adapter. The adapter is
        // given this same object, so clear and addAll followed by notify show up directly.
        flips = new ArrayList<SchoolClassFlip>();

        loadFlips(nextPage);
        flipAdapter = new TeachersShowTeacherFlipsListAdapter(this, flips);
        flipListView.setAdapter(flipAdapter);
        flipAdapter.setOnDeleteListener(new OnDeleteAdapter() {

            @Override public void onDeleteClick(int position) {
                // The delete state is reset before any dialog opens. For example, a video shared
                // to 3 classes gets the scope menu, while one with 1 class, none, or a null class
                // list gets the plain confirmation.
                flipAdapter.resetDeleteState();
                // 共享到多个班级时，让用户选择删除范围
                if (flipAdapter.getFlip(position).getClasses() != null
                        && !flipAdapter.getFlip(position).getClasses().isEmpty() && flipAdapter
                        .getFlip(position).getClasses().size() != 1) {
                    showDeleteOptionsDialog(flipAdapter.getFlip(position));
                } else {// 如果只存在一个班级的共享信息(或一个班级都不存在)
                    confirmDelete(flipAdapter.getFlip(position));
                }
            }
        });
    }

    /** 加载班级飞飞信息 */
    private void loadFlips(int index) {// index为页码的标记
        // A call made while a page is in flight is dropped, because isLoading stays true from
        // onStart until onFinish.
        if (!isLoading) {
            ApiFlipsTeacherRequest request = new ApiFlipsTeacherRequest(index, PAGE_SIZE,
                    new AppTeachersShowTeacherFlipsResponseListener());
            // Caching is on so onCacheResponse can show a stored first page before the network
            // result arrives.
            request.setShouldCache(true);
            VolleyUtil.addRequest(request, TAG);
        }
    }

    /** 网络请求回调接口 */
    public class AppTeachersShowTeacherFlipsResponseListener implements ResponseListener {

        @Override
        public void onStart() {
            isLoading = true;
            refreshLayout.setRefreshing(true);
        }

        @Override
        public void onResponse(Object response) {
            appendFlips((TeachersShowTeacherFlipsResponse) response);
        }

        public void replaceFlips(TeachersShowTeacherFlipsResponse response) {
            // Cached data is applied only for page one and replaces the list outright. It leaves
            // isLastPage and currentPage untouched, so the network response still decides paging.
            if (nextPage == FIRST_PAGE && response != null
                    && response.getSchoolClassFlips() != null) {
                flips.clear();
                flips.addAll(response.getSchoolClassFlips());
                flipAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCacheResponse(Object response) {
            replaceFlips((TeachersShowTeacherFlipsResponse) response);
        }

        public void appendFlips(TeachersShowTeacherFlipsResponse response) {
            // The empty view is attached only once a response arrives, so the empty message does
            // not show during the first load.
            flipListView.setEmptyView(emptyView); // 没有数据的时候，listView显示的View
            if (response != null && response.getSchoolClassFlips() != null) {
                // For example, 7 items means the end has been reached. Exactly 10 items leaves
                // paging open, and a following page of 0 items then ends it.
                if (response.getSchoolClassFlips().size() < PAGE_SIZE) {
                    isLastPage = true;
                }
                // Page one clears first, so a refresh replaces the list instead of appending
                // duplicates.
                if (nextPage == FIRST_PAGE) {
                    flips.clear();
                }
                flips.addAll(response.getSchoolClassFlips());
                flipAdapter.notifyDataSetChanged();

                // This is reached only on a usable response, so after a failed load the next
                // scroll asks for the same page again.
                currentPage = nextPage;
            } else {
                // A null response or a null item list is treated as the end of the data.
                isLastPage = true;
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof CustomError) {
                InterfaceResponse errorResp = ((CustomError) error).getResponse();
                Toast.makeText(MyApplication.getInstance(), errorResp.getError().getError(),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish() {
            // Clearing the flag here, rather than in onResponse, releases it on the error path too,
            // as long as onFinish follows both.
            isLoading = false;
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // The deferred refresh runs only now that isLoading is false. It resets the same
            // fields as onRefresh and starts again from page one.
            if (refreshPending) {
                refreshPending = false;
                nextPage = FIRST_PAGE; // 回到第一页数据
                isLastPage = false; // 把标记为最后一页的标志重置
                loadFlips(nextPage);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back: // 返回上一级
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent detailIntent = new Intent(this, TeachersShowTeacherFlipsDetailActivity.class);
        // Row positions index straight into flips because the adapter draws this same list.
        detailIntent.putExtra("class_flips_id", flips.get(position).getFlipId());
        startActivity(detailIntent);// 跳转到详情界面
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(Object event) { // 更新视频记录信息
        // New flips go to index 0, and a Uri sets the cover of the item at index 0, the slot where
        // a new flip is inserted. Any other event only redraws the list.
        if (event instanceof SchoolClassFlip) {
            flips.add(0, (SchoolClassFlip) event);
        }
        if (event instanceof Uri) {
            flips.get(0).setCoverUrl(event.toString());
        }
        flipAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // This matches the register call in onCreate, so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
