/*
 * Lists the classes returned for the baby whose id arrives in the "baby_id" intent extra, 0 when
 * absent, and sends a join request when one is chosen. loadClasses runs at start and on each swipe
 * refresh. Both a cached and a network response go through updateClasses, which clears and refills
 * the classes list before notifying the adapter. onItemClick posts an apply request for the chosen
 * class and, on success, sets that class's status to 2 and redraws the list.
 */
package net.pellato.android.duxue.module.mine.baby;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiBabyClassesRequest;
import net.pellato.android.duxue.entity.request.ApiBabyRelativeApplyRequest;
import net.pellato.android.duxue.entity.response.ApiBabyClassesResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.mine.baby.adapter.BabyClassesManagerAdapter;

/**
 * 宝宝的班级管理，即加入班级的界面
 */
public class BabyClassesManagerActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = BabyClassesManagerActivity.class.getSimpleName();
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private BabyClassesManagerAdapter classesAdapter;
    /**
     * Created once in onCreate and handed to the adapter; afterwards it is only cleared and
     * refilled, never reassigned.
     */
    private List<ApiBabyClassesResponse.Class> classes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_babies);
        classes = new ArrayList<>();

        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv);
        findViewById(R.id.iv_top_bar_more).setVisibility(View.GONE);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // The theme attribute is resolved to a resource id, which then colors the refresh spinner.
        int primaryColor = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor).resourceId;
        refreshLayout.setColorSchemeResources(primaryColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadClasses();
            }
        });

        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_baby_classes_manager, null);
        TextView footerText = (TextView) footerView.findViewById(R.id.tv_text);
        // Adding the underline flag to the footer text's paint draws it underlined.
        footerText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        listView.addFooterView(footerView);
        classesAdapter = new BabyClassesManagerAdapter(this, classes, this);
        listView.setAdapter(classesAdapter);
        loadClasses();
    }

    private void loadClasses() {
        // Both the progress dialog and the refresh spinner show while loading; onFinish clears
        // both.
        ProgressDialog.getInstance().show(this, R.string.getting_data);
        int babyId = getIntent().getIntExtra("baby_id", 0);
        ApiBabyClassesRequest request = new ApiBabyClassesRequest(babyId, new ResponseAdapter<ApiBabyClassesResponse>() {
            @Override
            public void onResponse(ApiBabyClassesResponse response) {
                updateClasses(response);
            }

            @Override
            public void onCacheResponse(ApiBabyClassesResponse response) {
                updateClasses(response);
            }

            @Override
            public void onStart() {
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onFinish() {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                ProgressDialog.getInstance().dismiss();
            }
        });
        // With caching on, a cached copy can reach onCacheResponse before the network reply, and
        // the later reply then replaces it through updateClasses.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    private void updateClasses(ApiBabyClassesResponse response) {
        classes.clear();
        // A null response or a null class list leaves the list empty rather than keeping the old
        // entries.
        if (response != null && response.getClasses() != null) {
            classes.addAll(response.getClasses());
        }
        classesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();

                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> view, View view1, final int position, long id) {
        // The same position picks the class from the adapter and, on success, the entry in classes
        // that gets status 2, so both must index the same items.
        final ApiBabyClassesResponse.Class classItem = classesAdapter.getClassAt(position);
        ProgressDialog.getInstance().show(this, R.string.please_wait);
        VolleyUtil.addRequest(
                new ApiBabyRelativeApplyRequest(getIntent().getIntExtra("baby_id", 0),
                        classItem.getClassId(), new ResponseAdapter<ResultResponse>() {
                            @Override
                            public void onResponse(ResultResponse response) {
                                if (response != null && response.isStatus()) {
                                    classes.get(position).setStatus(2);
                                    classesAdapter.notifyDataSetChanged();
                                    showToastResource(R.string.apply_in_success);
                                } else {
                                    showToastResource(R.string.apply_in_fail);
                                }
                            }

                            @Override
                            public void onFinish() {
                                ProgressDialog.getInstance().dismiss();
                            }
                        })
        );
    }
}
