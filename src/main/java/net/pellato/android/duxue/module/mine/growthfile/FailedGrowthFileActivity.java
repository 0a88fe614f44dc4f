/*
 * Lists the footprints passed in the "footprint" intent extra and lets the user delete or resend
 * each one. onCreate applies the theme, binds the views and then builds the adapter from the
 * intent data; initViews must run first because initData attaches the adapter to the list view
 * found there. The adapter reports row actions through onDeleteClick and onResendClick, and each
 * asks for confirmation in a dialog. Deleting rewrites the per-user footprint cache and the shown
 * list while holding a lock on the Footprint class. Resending hands the footprint to
 * PostGrowthFileTask, posts a GrowFileEvent and closes the screen once the list is empty.
 */
package net.pellato.android.duxue.module.mine.growthfile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.NormalUtil;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse;
import net.pellato.android.duxue.module.mine.growthfile.adapter.FailedGrowthFileListAdapter;
import net.pellato.android.duxue.module.mine.growthfile.bean.GrowFileEvent;

public class FailedGrowthFileActivity extends BaseActivity implements View.OnClickListener, FailedGrowthFileListAdapter.OnViewsClickListener {
    private static final String TAG = FailedGrowthFileActivity.class.getSimpleName();

    /**
     * Starts at 0 and is replaced in initData, either by the intent extra or by the parsed current
     * class id.
     */
    private int classId = 0;
    private LoadMoreListView listView;
    private View emptyView;
    private FailedGrowthFileListAdapter adapter;
    /**
     * The adapter is built on this same list object, so removals made here appear once
     * notifyDataSetChanged is called.
     */
    private List<UsersPublicTimeLineResponse.Footprint> footprints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_failed_circle);

        initViews();
        initData();
    }

    private void initViews() {
        // The layout's default title is kept unless a non-empty "title" extra is supplied.
        if (getIntent() != null
                && getIntent().hasExtra("title")
                && !TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            ((TextView) findViewById(R.id.tv_top_bar_title)).setText(getIntent().getStringExtra("title"));
        }

        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);

        listView = (LoadMoreListView) findViewById(R.id.lmlv_content);
        emptyView = findViewById(R.id.empty);
        // The list swaps in this view whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
    }

    private void initData() {
        Intent data = getIntent();
        // A positive "class_id" extra wins; otherwise the current class id is parsed, and parseInt
        // throws NumberFormatException if it is not numeric.
        if (data.getIntExtra("class_id", 0) > 0) {
            classId = data.getIntExtra("class_id", 0);
        } else {
            classId = Integer.parseInt(NormalUtil.getCurrentClassId());
        }

        footprints = new ArrayList<>();

        // Without the extra, the list stays an empty ArrayList, so the adapter never receives
        // null.
        if (data.hasExtra("footprint") && data.getSerializableExtra("footprint") != null) {
            footprints = (ArrayList<UsersPublicTimeLineResponse.Footprint>) data.getSerializableExtra("footprint");
        }

        adapter = new FailedGrowthFileListAdapter(this, footprints);
        adapter.setOnViewsClickListener(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled here; the keyboard is hidden first so it does not stay
        // open after the screen closes.
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                ViewUtils.hideKeyboard(this);
                finish();
                break;
        }
    }

    @Override
    public void onDeleteClick(final int position, final UsersPublicTimeLineResponse.Footprint footprint) {
        // Nothing is deleted unless the positive button is pressed; cancel just dismisses the
        // dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.make_sure_delete)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        deleteFootprint(position, footprint);
                    }
                }).setTitle(R.string.hint).show();
    }

    @Override
    public void onResendClick(int position, UsersPublicTimeLineResponse.Footprint footprint) {
        showResendDialog(position, footprint);
    }

    // Removes the footprint from the cached failed list and from the displayed list
    private void deleteFootprint(int position, UsersPublicTimeLineResponse.Footprint footprint) {
        Logger.d("deleteFootprint() start");
        // Locking on the class object keeps the cache's load, edit and save from interleaving with
        // any other code that locks on the same object.
        synchronized (UsersPublicTimeLineResponse.Footprint.class) {
            List<UsersPublicTimeLineResponse.Footprint> cacheList = CacheUtil.loadList("student_footprint_" + Common.getInstance().getCurrentUserId(), UsersPublicTimeLineResponse.Footprint.class);
            Logger.d("cache: " + PreferencesUtil.getString("student_footprint_" + Common.getInstance().getCurrentUserId()));

            // With no cached list, the method returns before touching the shown list, so the row
            // stays visible.
            if (cacheList == null || cacheList.isEmpty()) {
                Logger.d("deleteFootprint() cacheList == null || cacheList.isEmpty()");
                return;
            }

            Logger.d("cacheList.size(): " + cacheList.size());

            // Walking backwards lets remove(j) run without shifting entries not yet visited, so
            // every entry with the matching uuid goes: for [A, B, A] and A, j=2 removes, j=1
            // keeps, j=0 removes, leaving [B].
            for (int j = cacheList.size() - 1; j >= 0; j--) {
                Logger.d("cacheList.get(j).getUuid(): " + cacheList.get(j).getUuid() + ", footprint.getUuid(): " + footprint.getUuid());
                // Cached entries with a null uuid are never matched.
                if (cacheList.get(j).getUuid() != null && cacheList.get(j).getUuid().equals(footprint.getUuid())) {
                    Logger.d("cacheList.remove(j)");
                    cacheList.remove(j);
                }
            }

            // The pruned list is written back under the same key it was loaded from, so the
            // removal persists.
            CacheUtil.saveList("student_footprint_" + Common.getInstance().getCurrentUserId(), cacheList);

            // Only the first matching shown row is removed, and the loop breaks at once because
            // continuing a for-each after remove would throw ConcurrentModificationException.
            for (UsersPublicTimeLineResponse.Footprint shownFootprint : footprints) {
                if (footprint.getUuid().equals(shownFootprint.getUuid())) {
                    footprints.remove(shownFootprint);
                    break;
                }
            }

            adapter.notifyDataSetChanged();
        }
        Logger.d("deleteFootprint() end");
    }

    private void showResendDialog(final int position, final UsersPublicTimeLineResponse.Footprint footprint) {
        new AlertDialog.Builder(this)
                .setMessage("是否重新发送？")
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike delete, this path leaves the cache alone; the footprint goes to a
                        // new PostGrowthFileTask and is announced on the default EventBus before
                        // it leaves this list.
                        new PostGrowthFileTask().saveFootprint(footprint);
                        GrowFileEvent growFileEvent = new GrowFileEvent(footprint, 1);
                        EventBus.getDefault().post(growFileEvent);

                        for (UsersPublicTimeLineResponse.Footprint shownFootprint : footprints) {
                            if (footprint.getUuid().equals(shownFootprint.getUuid())) {
                                footprints.remove(shownFootprint);
                                break;
                            }
                        }

                        // When the last row is resent there is nothing left to show, so the screen
                        // closes instead of refreshing.
                        if (footprints.isEmpty()) {
                            finish();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }).setTitle("提示").show();
    }

}
