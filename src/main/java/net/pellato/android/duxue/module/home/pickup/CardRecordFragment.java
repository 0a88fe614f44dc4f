/*
 * Shows transfer log records in a pull-to-refresh list, fetched through Volley ten per page.
 * Pull-to-refresh reloads page one, and reaching the last visible item fetches the next page. Both
 * listeners set requestPage and the shared flags and call loadRecords. Its callback clears the
 * list for page one or appends otherwise, then copies requestPage into currentPage. The loading
 * flag is set in onStart and cleared in onFinish, and both listeners and loadRecords check it so
 * no second page is asked for while one is under way.
 */
package net.pellato.android.duxue.module.home.pickup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvenia.russula.R;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.bean.SchoolStudentTransferLog;
import net.pellato.android.duxue.entity.request.ShowSchoolStudentTransferLogRequest;
import net.pellato.android.duxue.entity.response.ShowSchoolStudentTransferLogResponse;
import net.pellato.android.duxue.module.home.pickup.adapter.CardRecordAdapter;

public class CardRecordFragment extends Fragment {

    private static final int DEFAULT_PAGE = 1;
    private static final int PAGE_SIZE = 10;

    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;

    private CardRecordAdapter adapter;

    /**
     * currentPage is the last page that loaded; requestPage is the page of the pending request,
     * which the callback reads to choose clear or append. A failed request therefore never
     * advances currentPage.
     */
    private int currentPage = DEFAULT_PAGE;
    private int requestPage = DEFAULT_PAGE;
    /**
     * Set when a page brings fewer than PAGE_SIZE items or no list at all; only a refresh clears
     * it.
     */
    private boolean noMoreData = false;
    private boolean loading = false;

    private List<SchoolStudentTransferLog> records = new ArrayList<>();

    /**
     * Read from the "type" argument; loadRecords sends 1 when it is 0 and 0 for any other value.
     */
    private int pickupType;

    /**
     * 创建实例对象
     */
    public static CardRecordFragment newInstance(int type) {
        CardRecordFragment fragment = new CardRecordFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_card_record, null);

        initViews();

        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Needs the arguments Bundle from newInstance; a missing "type" key reads as 0.
        pickupType = getArguments().getInt("type");

        listView = (LoadMoreListView) rootView.findViewById(R.id.lv);

        adapter = new CardRecordAdapter(getActivity(), records);
        listView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // The resolved attribute's resourceId is passed as a color resource for the refresh
        // spinner.
        int primaryColor = ThemeUtils.resolveThemeAttribute(getActivity(), R.attr.highlightedTextColor).resourceId;
        refreshLayout.setColorSchemeResources(primaryColor);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (loading) {
                    return;
                }
                // Back to page one, and noMoreData is cleared so a list that had reached its end
                // can load again.
                requestPage = DEFAULT_PAGE;
                noMoreData = false;
                loadRecords(requestPage);
            }
        });

        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The size check keeps load-more from firing before the first page has arrived;
                // with currentPage 3 this asks for page 4.
                if (! noMoreData && records.size() > 0 && ! loading) {
                    requestPage = currentPage + 1;
                    loadRecords(requestPage);
                }
            }
        });

        loadRecords(currentPage);
    }

    /**
     * 请求数据
     */
    private void loadRecords(int page) {
        if (! loading) {
            // The student id comes from the host activity's intent, 0 if that extra is absent.
            ShowSchoolStudentTransferLogRequest request = new ShowSchoolStudentTransferLogRequest(pickupType == 0 ? 1 : 0, page, PAGE_SIZE,
                    getActivity().getIntent().getIntExtra("student_id", 0), new ResponseAdapter<ShowSchoolStudentTransferLogResponse>() {
                @Override
                public void onStart() {
                    loading = true;
                    refreshLayout.setRefreshing(true);
                }

                @Override
                public void onResponse(ShowSchoolStudentTransferLogResponse response) {
                    if (null != response && null != response.getSchoolStudentTransferLogs()) {
                        // For example 7 items (< 10) marks the last page; exactly 10 leaves more
                        // possible, and a later empty page then sets the flag.
                        if (response.getSchoolStudentTransferLogs().size() < PAGE_SIZE) {
                            noMoreData = true;
                        }

                        // Page one replaces the list, so a refresh does not duplicate records.
                        if (requestPage == DEFAULT_PAGE) {
                            records.clear();
                        }

                        records.addAll(response.getSchoolStudentTransferLogs());
                        adapter.notifyDataSetChanged();

                        currentPage = requestPage;
                    } else {
                        // A null response or list stops load-more until the next refresh, without
                        // touching currentPage.
                        noMoreData = true;
                    }
                }

                @Override
                public void onFinish() {
                    loading = false;

                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });

            // Caching is off so every page, including a refreshed page one, comes from the
            // network.
            request.setShouldCache(false);
            VolleyUtil.addRequest(request);
        }
    }
}
