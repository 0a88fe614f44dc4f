/*
 * Shows the current user's saved video drafts, read from a JSON string in preferences, and lets
 * the teacher open one in PublishVideo for editing or delete it. initViews must run before
 * initAdapter, because initAdapter hands the list to draftListView; initAdapter in turn calls
 * loadDrafts first so the adapter never receives a null list. A delete takes the draft out of the
 * in-memory list, writes the whole list back under the same per-user key and redraws the adapter.
 * Pull-to-refresh and a RESULT_OK return from the editor both re-read the preference through
 * refreshDrafts.
 */
package com.renvenia.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.renvenia.russula.R;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.JsonUtil;
import com.renvenia.widget.adapter.TeachersShowMyDraftsListAdapter;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.OnDeleteAdapter;
import net.pellato.android.duxue.module.mine.upgrabclass.PublishVideo;
import net.pellato.android.duxue.module.mine.upgrabclass.entity.VideoDraft;

public class TeachersShowMyDraftsActivity extends BaseActivity implements View.OnClickListener{

    private static final String     TAG = TeachersShowMyDraftsActivity.class.getSimpleName();
    private static final int        FIRST_PAGE              = 1;
    private boolean isLastPage = false;
    private boolean isLoading = false;
    private int currentPage = 1;
    private int nextPage = 1;

    private ImageView               topBarBack;
    private LoadMoreListView        draftListView;
    private SwipeRefreshLayout      refreshLayout;
    private TeachersShowMyDraftsListAdapter draftAdapter;
    private View                    emptyView;
    private List<VideoDraft>        drafts;
    /**
     * Converts between the stored preference string and List<VideoDraft> in both directions; the
     * same instance serves loading and deleting.
     */
    private JsonUtil<VideoDraft>    jsonUtil = new JsonUtil<>();
    /**
     * Set to the row index whenever a draft is opened in the editor.
     */
    private int                     clickedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this); // 改变Activity主题
        setContentView(R.layout.activity_show_my_drafts);

        initViews();
        initAdapter();
    }

    /** 初始化界面元素 */
    private void initViews() {
        topBarBack = (ImageView) findViewById(R.id.iv_top_bar_back);
        topBarBack.setOnClickListener(this);
        draftListView = (LoadMoreListView) findViewById(R.id.lmlv_my_drafts);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        emptyView = findViewById(R.id.empty);
        // When the adapter reports zero drafts, the list hides itself and shows emptyView in its
        // place.
        draftListView.setEmptyView(emptyView);

        // The theme attribute resolves to a resource id, and that one id fills all four spinner
        // colors so the spinner matches the current theme.
        int refreshColorId = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor)
                    .resourceId;
        refreshLayout.setColorScheme(refreshColorId, refreshColorId,
                    refreshColorId, refreshColorId);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                    // refreshDrafts reads preferences synchronously, so the list is already
                    // current when the spinner is stopped on the next line.
                    refreshDrafts();
                refreshLayout.setRefreshing(false);
            }
        });
        // listView的上拉事件绑定
        draftListView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (!isLastPage && drafts.size() > 0 && !isLoading) {
                    nextPage = currentPage + 1; // 下一页限制器
                }
            }
        });
        // listView的点击事件
        draftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TeachersShowMyDraftsActivity.this, PublishVideo.class);
                // The draft and its index go to the editor, and the request code ties the editor's
                // return to onActivityResult.
                intent.putExtra("video_draft", (Serializable) drafts.get(position));
                intent.putExtra("position", position);
                clickedPosition = position;
                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_13);
            }
        });
    }

    /** 设置本地删除某条记录 */
    private void deleteDraft(int position) {
        // This removes by index, so position must be in 0..size-1. The key is "video_draft_" plus
        // the user id (user 42 gives "video_draft_42"), the same key loadDrafts reads.
        drafts.remove(position);
        // The whole remaining list is serialized and overwrites the stored value, so storage
        // always mirrors the in-memory list.
        PreferencesUtil.putString("video_draft_" + Common.getInstance().getCurrentUserId(),
                jsonUtil.toJsonList(drafts));
        draftAdapter.notifyDataSetChanged();
    }

    /** 初始化列表适配器 */
    private void initAdapter() {
        // This must run before the adapter is built, because it assigns drafts and the adapter is
        // given that list.
        loadDrafts();
        draftAdapter = new TeachersShowMyDraftsListAdapter(this, drafts);
        draftListView.setAdapter(draftAdapter);
        draftAdapter.setOnDeleteListener(new OnDeleteAdapter() {

            @Override
            public void onDeleteClick(int position) {
                // A delete click only asks for confirmation; nothing is removed until OK is
                // pressed.
                showDeleteDialog(position);
            }
        });
    }

    /** 显示删除对话框 */
    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setTitle(R.string.hint);
        builder.setMessage(getString(R.string.are_you_want_delete));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The adapter's delete state is cleared before the list shrinks and later rows
                // shift up into this index.
                draftAdapter.resetDeleteState();
                deleteDraft(position);
            }
        });
        builder.create().show();
    }

    /** 读取草稿箱中的信息 */
    public void loadDrafts() {
        // The key includes the current user id, so each user reads only their own drafts.
        String jsonPreferenceStr = PreferencesUtil.getString("video_draft_" + Common.getInstance().getCurrentUserId());
        Logger.d(jsonPreferenceStr, new Object[0]);
        // A missing or empty value yields a new empty ArrayList instead of being parsed.
        if (!TextUtils.isEmpty(jsonPreferenceStr)) {
            drafts = jsonUtil.parseList(jsonPreferenceStr,
                        VideoDraft.class.getName());
        } else {
            drafts = new ArrayList<VideoDraft>();
        }
        Logger.d(jsonUtil.toJsonList(drafts), new Object[0]);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK reloads the list, and requestCode is not checked; a cancelled edit leaves
        // the list as it was.
        if (resultCode == RESULT_OK) {
            //先清空之前的，再重新加载数据
            refreshDrafts();
        }
    }

    /**
     * loadDrafts assigns a new list object, so the adapter must receive it through setDrafts
     * before notifying. Otherwise it would keep drawing the old list.
     */
    private void refreshDrafts() {
        loadDrafts();

        draftAdapter.setDrafts(drafts);
        draftAdapter.notifyDataSetChanged();
    }
}
