/*
 * Shows a paged list of leave records for one class and status, with pull-to-refresh on both the
 * list and its empty view. Another page is requested when the last row becomes visible. All
 * loading goes through loadPage, whose listener updates the shared paging state: currentPage is
 * the page being requested, lastLoadedPage the last one applied from the server, and noMoreData,
 * loading and reloading gate further requests. The first page is cached by Volley, so a stored
 * copy can fill the list before the server answers. The charge flag from each response is passed
 * to the adapter to turn its agree action on or off.
 */
package net.pellato.android.duxue.module.home.leave;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.request.ApiLeavesClassLeavesRequest;
import net.pellato.android.duxue.entity.response.ClassesShowClassLeavesResponse;
import net.pellato.android.duxue.module.home.leave.adapter.LeavesListAdapter;

public class LeavesListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = LeavesListFragment.class.getSimpleName();

    private View rootView;

    private SwipeRefreshLayout listRefreshLayout;
    private SwipeRefreshLayout emptyRefreshLayout;

    private LoadMoreListView listView;

    private List<ClassesShowClassLeavesResponse.Leave> leaves;
    private LeavesListAdapter adapter;

    /**
     * Pages start at 1 and each request asks for 10 records; a page shorter than PAGE_SIZE marks
     * the end of the data.
     */
    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 10;

    private int lastLoadedPage = FIRST_PAGE;
    private int currentPage = FIRST_PAGE;
    private boolean noMoreData = false;
    private boolean loading = false;
    /**
     * False until a response sets it; setupList hands the current value to the new adapter.
     */
    private boolean charge;
    /**
     * True while a pull-to-refresh is in flight, so a cached first page does not overwrite the
     * list; onFinish clears it.
     */
    private boolean reloading = false;

    private int classId;
    private int status;

    /**
     * classId and status travel in the arguments bundle, which onCreate reads back.
     */
    public static LeavesListFragment newInstance(int classId, int status) {
        LeavesListFragment fragment = new LeavesListFragment();
        Bundle args = new Bundle();
        args.putInt("class_id", classId);
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, classId and status stay 0.
        if (getArguments() != null) {
            classId = getArguments().getInt("class_id");
            status = getArguments().getInt("status");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_today_leaves_list, container, false);

        initViews();
        setupList();

        return rootView;
    }

    private void initViews() {
        listRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout_listView);
        emptyRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout_emptyView);
        listView = (LoadMoreListView) rootView.findViewById(R.id.lmlv_leaves);

        configureRefreshLayout(listRefreshLayout);
        configureRefreshLayout(emptyRefreshLayout);

        // Requests the next page only when data remains, the list already has rows and no request
        // is running. Example: with pages 1 and 2 loaded, lastLoadedPage is 2, so page 3 is asked
        // for; after a failed request lastLoadedPage is unchanged and the same page is asked for
        // again.
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!noMoreData && leaves.size() > 0 && !loading) {
                    currentPage = lastLoadedPage + 1;
                    loadPage(currentPage);
                }
            }
        });
    }

    private void setupList() {
        currentPage = FIRST_PAGE;
        lastLoadedPage = FIRST_PAGE;
        noMoreData = false;
        leaves = new ArrayList<>();
        adapter = new LeavesListAdapter(getActivity(), leaves, charge);
        listView.setAdapter(adapter);
        // For status 1 the first request is posted to run 1000 ms later on the root view; other
        // statuses load at once.
        if (status == 1) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPage(currentPage);
                }
            }, 1000L);
        } else {
            loadPage(currentPage);
        }
    }

    /**
     * Load page of list items.
     *
     * @param page page number
     */
    private void loadPage(int page) {
        // loading is set by this listener's onStart and cleared by its onFinish, so a call while a
        // request runs is dropped.
        if (loading) {
            return;
        }
        ApiLeavesClassLeavesRequest request = new ApiLeavesClassLeavesRequest(classId, status, page, PAGE_SIZE, new ResponseListener<ClassesShowClassLeavesResponse>() {
            @Override
            public void onCacheResponse(ClassesShowClassLeavesResponse response) {
                // Only a cached first page on an ordinary load is applied; noMoreData and
                // lastLoadedPage are left for the server response to set.
                if (currentPage == FIRST_PAGE && !reloading && response != null && response.getLeaves() != null) {
                    charge = response.isCharge();
                    leaves.clear();
                    leaves.addAll(response.getLeaves());
                    adapter.setAgreeEnabled(charge);
                }
            }

            @Override
            public void onResponse(ClassesShowClassLeavesResponse response) {
                // The empty view is attached only on a server answer, so an empty list shows no
                // empty view before then.
                listView.setEmptyView(emptyRefreshLayout);
                // update data
                if (response != null && response.getLeaves() != null) {
                    // if the number of list is not enough, no more data, set no more state.
                    if (response.getLeaves().size() < PAGE_SIZE) {
                        // For example, 7 records stop further requests; exactly 10 allow one more
                        // request, which may come back empty.
                        noMoreData = true;
                    }
                    // if it's the first page, clear list then add item
                    if (currentPage == FIRST_PAGE) {
                        leaves.clear();
                    }
                    charge = response.isCharge();
                    leaves.addAll(response.getLeaves());
                    adapter.setAgreeEnabled(charge);
                    // Set only on success, and the last-item listener adds 1 to it for the next
                    // page.
                    lastLoadedPage = currentPage;
                } else {
                    // no data returns, set no more state
                    noMoreData = true;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A non-empty server message inside a CustomError is shown as is; any other error
                // shows the generic network message. Paging state is left unchanged.
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                loading = true;
                setRefreshState(true);
            }

            @Override
            public void onFinish() {
                loading = false;
                reloading = false;
                setRefreshState(false);
            }
        });
        if (page == FIRST_PAGE) {
            request.setShouldCache(true);
        } else {
            request.setShouldCache(false);
        }
        VolleyUtil.addRequest(request, TAG);
    }

    private void setRefreshState(boolean refreshing) {
        if (refreshing) {
            // if neither of two refreshLayouts is refreshing
            if (!listRefreshLayout.isRefreshing() && !emptyRefreshLayout.isRefreshing()) {
                // then refresh listRefreshLayout
                listRefreshLayout.setRefreshing(true);
            }
        } else {
            // Stopping turns off both spinners, since a swipe may have started either one.
            if (listRefreshLayout.isRefreshing()) {
                listRefreshLayout.setRefreshing(false);
            }
            if (emptyRefreshLayout.isRefreshing()) {
                emptyRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void configureRefreshLayout(SwipeRefreshLayout layout) {
        layout.setOnRefreshListener(this);
        // Both layouts use this fragment as their refresh listener and take their colour from the
        // theme's highlightedTextColor attribute.
        layout.setColorSchemeResources(ThemeUtils.resolveThemeAttribute(getActivity(), R.attr.highlightedTextColor).resourceId);
    }

    @Override
    public void onRefresh() {
        // A pull restarts at page 1, and the first-page branch in onResponse then clears the old
        // rows.
        currentPage = FIRST_PAGE;
        // reset status
        noMoreData = false;
        reloading = true;
        loadPage(currentPage);
    }

}
