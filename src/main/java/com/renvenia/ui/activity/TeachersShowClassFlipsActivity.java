/*
 * Shows the current class's flips in a grid, ten per page. It supports pull-to-refresh from page 1
 * and loads further pages when the end of the grid is reached. For users whose type is 1, it adds
 * a popup menu, a record button and a bottom bar that slides away while scrolling. The flags
 * loading, noMoreData and refreshPending, together with currentPage and loadedPage, are shared by
 * the refresh listener, the load-more triggers and the response listener. loadFlips does nothing
 * while loading is true; onStart sets that flag, and onFinish clears it and runs any deferred
 * refresh. onActivityResult writes favorite changes back to the item last tapped.
 */
package com.renvenia.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.NormalUtil;
import com.renvenia.widget.adapter.TeachersShowClassFlipsListAdapter;

import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreGridView;
import net.pellato.android.duxue.entity.request.ApiFlipsClassRequest;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.TeachersShowClassFlipsResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherFlipsResponse;
import net.pellato.android.duxue.module.mine.upgrabclass.RecorderActivity;

public class TeachersShowClassFlipsActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Passed with every request to VolleyUtil.addRequest.
     */
    private final static String tag = TeachersShowClassFlipsActivity.class
            .getSimpleName();
    /**
     * A page shorter than this marks the end of the data; for example, a page of 7 items sets
     * noMoreData.
     */
    private static final int PAGE_SIZE = 10;

    private static final int FIRST_PAGE = 1;

    private ImageView backButton;
    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreGridView gridView;
    private View emptyView;
    private View bottomBar;
    private ArrayList<TeachersShowTeacherFlipsResponse.SchoolClassFlip> flips;
    private TeachersShowClassFlipsListAdapter adapter;

    /**
     * Set when a page comes back short or null and cleared by a refresh; while it is true, no
     * further pages are requested.
     */
    private boolean noMoreData = false;
    /**
     * True from onStart until onFinish of a request; loadFlips skips sending while it is set.
     */
    private boolean loading = false;
    /**
     * Set when a pull-to-refresh arrives during a load; onFinish then runs the refresh.
     */
    private boolean refreshPending = false;
    /**
     * Last page applied in appendFlips. Load-more asks for loadedPage + 1, so a page whose
     * response never reaches appendFlips is asked for again next time.
     */
    private int loadedPage = FIRST_PAGE;
    /**
     * Page the pending request asks for; it decides whether a response replaces the list (page 1)
     * or is appended to it.
     */
    private int currentPage = loadedPage;
    /**
     * Index in flips of the item last opened; onActivityResult updates that item.
     */
    private int selectedPosition = 0;

    /**
     * Read from the "categoryObject" extra and used only for the title; it may be null.
     */
    protected AppShowAppHomeResponse.Category category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_teachers_show_class_flips);

        flips = new ArrayList<>();
        category = (AppShowAppHomeResponse.Category) getIntent()
                .getSerializableExtra("categoryObject");
        initViews();

        loadFlips(currentPage, PAGE_SIZE);
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty);
        gridView = (LoadMoreGridView) findViewById(R.id.gridview);
        // The extra top-bar action, the bottom bar and the listeners that move it are set up only
        // for a logged-in user whose type is 1.
        if (Common.getInstance().isLoggedIn()
                && Common.getInstance().getCurrentUser() != null
                && Common.getInstance().getCurrentUserType() == 1) {
            View right = findViewById(R.id.tv_top_bar_right);
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(this);
            bottomBar = findViewById(R.id.rl_bottom);
            bottomBar.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_paiShe).setOnClickListener(this);
            // bottomBar is assigned only in this branch, and these two listeners are the only
            // callers of showBottomBar and hideBottomBar, so they must stay inside it.
            gridView.setOnTouchListener(touchListener);
            gridView.setOnScrollListener(scrollListener);
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        backButton = (ImageView) findViewById(R.id.iv_top_bar_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);

        if (category != null
                && !TextUtils.isEmpty(category.getName())) {
            titleView.setText(category.getName());
        }
        adapter = new TeachersShowClassFlipsListAdapter(this, flips);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;

                Intent intent = new Intent(TeachersShowClassFlipsActivity.this,
                        TeachersShowTeacherFlipsDetailActivity.class);
                // position indexes flips directly, since the adapter is built on that same list.
                intent.putExtra("class_flips_id", flips.get(position)
                        .getFlipId());
                // Any RESULT_OK result is handled in onActivityResult using selectedPosition.
                startActivityForResult(intent, 1);
            }
        });

        // Uses the resource id resolved from the theme's highlightedTextColor for all four spinner
        // colors.
        final int highlightColor = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor).resourceId;
        refreshLayout.setColorScheme(highlightColor, highlightColor, highlightColor, highlightColor);
        refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh restarts at page 1, and the response then replaces the
                        // list instead of appending to it. While another page is loading, the
                        // refresh waits until that request finishes.
                        if (loading) {
                            refreshPending = true;
                            return;
                        }
                        currentPage = FIRST_PAGE;
                        noMoreData = false;
                        loadFlips(currentPage, PAGE_SIZE);
                    }
                });
        // The second load-more trigger, used for every user; the scroll listener below adds
        // another one for type-1 users.
        gridView.setOnLastItemVisibleListener(new LoadMoreGridView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (noMoreData) {
                    return;
                }
                // An empty list means page 1 has not arrived yet, so no next page is requested.
                if (flips.size() > 0 && !loading) {
                    // Next page after the last one applied. For example, with loadedPage 2, page 3
                    // is requested.
                    currentPage = loadedPage + 1;
                    loadFlips(currentPage, PAGE_SIZE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                showPopupMenu();
                break;
            case R.id.iv_paiShe:
                Intent intent = new Intent(this, RecorderActivity.class);
                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_12);
                break;
            default:
                return;
        }
    }

    /**
     * A new popup is built on each call, and its menu items close it after starting their screens.
     */
    private void showPopupMenu() {
        final PopupWindow popupWindow = new PopupWindow(
                TeachersShowClassFlipsActivity.this);
        // Focusable and outside-touchable, together with the background drawable set below, let
        // touches outside the popup close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        View contentView = LayoutInflater.from(TeachersShowClassFlipsActivity.this)
                .inflate(R.layout.popup_flips, null);

        contentView.findViewById(R.id.tv_draft).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(
                                TeachersShowClassFlipsActivity.this,
                                TeachersShowMyDraftsActivity.class);
                        startActivity(intent);
                        popupWindow.dismiss();
                    }
                });
        contentView.findViewById(R.id.tv_my_issue).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(
                                TeachersShowClassFlipsActivity.this,
                                TeachersShowTeacherFlipsActivity.class);
                        startActivity(intent);
                        popupWindow.dismiss();
                    }
                });

        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                android.R.color.transparent));

        // Placed at the top right and pushed down to the bottom edge of the top-bar right view.
        // For example, a view at screen y 50 with height 48 gives an offset of 98.
        popupWindow.showAtLocation((View) findViewById(R.id.tv_top_bar_right),
                Gravity.RIGHT | Gravity.TOP, 0, getViewBottomY(findViewById(R.id.tv_top_bar_right)));
        popupWindow.update();
    }


    /**
     * Screen y of the view's bottom edge: its top position on screen plus its height.
     */
    public int getViewBottomY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1] + view.getHeight();
    }

    /**
     * One instance per request; its callbacks change the activity's paging fields and the shared
     * flips list.
     */
    public class AppTeachersShowClassFlipsResponseListener implements
            ResponseListener {

        @Override
        public void onResponse(Object response) {
            // A network response goes through appendFlips, which appends or replaces depending on
            // currentPage.
            appendFlips((TeachersShowClassFlipsResponse) response);
        }

        @Override
        public void onCacheResponse(Object response) {
            // Cached data is shown only for page 1, so a cached later page is never appended.
            replaceFlips((TeachersShowClassFlipsResponse) response);
        }

        @Override
        public void onStart() {
            // Setting the flag here is what makes loadFlips and the load-more triggers skip
            // sending while this request runs.
            loading = true;
            refreshLayout.setRefreshing(true);
        }

        public void replaceFlips(TeachersShowClassFlipsResponse response) {
            if (response != null && response.getSchoolClassFlips() != null) {
                if (currentPage == FIRST_PAGE) {
                    flips.clear();
                    flips.addAll(response.getSchoolClassFlips());
                    adapter.notifyDataSetChanged();
                }
            }
        }

        public void appendFlips(TeachersShowClassFlipsResponse response) {
            // From the first network response on, an empty grid shows the empty view.
            gridView.setEmptyView(emptyView);
            if (response != null && response.getSchoolClassFlips() != null) {
                // A full page leaves paging open. If the last page holds exactly 10 items, one
                // more request comes back short or empty and then sets the flag.
                if (response.getSchoolClassFlips().size() < PAGE_SIZE) {
                    noMoreData = true;
                }
                // Page 1 replaces the list, which is how a refresh discards old items.
                if (currentPage == FIRST_PAGE) {
                    flips.clear();
                }

                flips.addAll(response.getSchoolClassFlips());
                adapter.notifyDataSetChanged();
                // The page number only advances after its items have been added.
                loadedPage = currentPage;
            } else {
                // A null response or null list is treated as the end of the data.
                noMoreData = true;
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A CustomError carries the server's error text; any other failure shows the generic
            // network message. The application context lets the toast outlive the activity.
            if (error instanceof CustomError) {
                InterfaceResponse response = ((CustomError) error).getResponse();
                Toast.makeText(MyApplication.getInstance(),
                        response.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish() {
            // Clears the flag and the spinner before running a deferred refresh, because loadFlips
            // would skip the request while loading is still true.
            loading = false;
            refreshLayout.setRefreshing(false);
            if (refreshPending) {
                refreshPending = false;
                currentPage = FIRST_PAGE;
                noMoreData = false;
                loadFlips(currentPage, PAGE_SIZE);
            }
        }
    }

    /**
     * The parameters shadow the fields of the same names. Callers set the currentPage field before
     * calling, since the response listener reads the field, not this argument.
     */
    private void loadFlips(int currentPage, int pageSize) {
        if (!loading) {
            // The current class id must parse as an int, otherwise Integer.parseInt throws
            // NumberFormatException.
            ApiFlipsClassRequest request = new ApiFlipsClassRequest(Integer.parseInt(NormalUtil.getCurrentClassId()), 1,
                    currentPage, pageSize, new AppTeachersShowClassFlipsResponseListener());
            // With caching on, a stored page 1 can reach replaceFlips through onCacheResponse.
            request.setShouldCache(true);
            VolleyUtil.addRequest(request, tag);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == RESULT_OK) {
            // With no items loaded, selectedPosition points at nothing, so the result is ignored.
            if (flips.size() <= 0) {
                return;
            }

            // The change is read from the "favorate_change" key; it is 0 when the key is absent.
            int favoriteChange = data.getIntExtra("favorate_change", 0);
            if (favoriteChange == 1) {
                flips.get(selectedPosition).setIsFavorite(1);
            } else if (favoriteChange == -1) {
                flips.get(selectedPosition).setIsFavorite(0);
            }
            // The count moves by the same amount. For example, a count of 5 with a change of 1
            // becomes 6 and the item is marked favorite; with a change of -1 it becomes 4 and the
            // mark is cleared.
            flips.get(selectedPosition).setFavoriteCount(
                    flips.get(selectedPosition).getFavoriteCount()
                            + favoriteChange);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Written in onScroll and read in onScrollStateChanged to decide whether to load the next
     * page.
     */
    private boolean lastItemVisible = false;
    /**
     * Each animator is kept so that starting one direction can cancel the other while it is still
     * running.
     */
    AnimatorSet showBottomAnimator;
    AnimatorSet hideBottomAnimator;
    /**
     * Minimum vertical finger movement, in pixels, before a drag counts toward showing or hiding
     * the bar.
     */
    int scrollThreshold = 10;

    /**
     * Uses the finger's vertical movement to move the bar. For example, going from startY 300 to y
     * 285 passes the threshold of 10 with a delta of -15, so the bar hides; the next movement is
     * then measured from 285.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        float startY = 0;
        float currentY = 0;

        int lastDelta = 0;
        int delta = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = event.getY();
                    currentY = event.getY();
                    delta = 0;
                    lastDelta = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = event.getY();
                    if (Math.abs(y - startY) > scrollThreshold) {
                        currentY = y;
                        delta = (int) (currentY - startY);
                        // lastDelta is only ever reset to 0, so this check in effect asks whether
                        // delta is non-zero.
                        if (lastDelta != delta) {
                            if (delta < 0) {
                                hideBottomBar();
                            } else {
                                showBottomBar();
                            }
                        }
                        startY = currentY;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    delta = 0;
                    lastDelta = 0;
                    break;
            }
            // Returning false leaves the touch to the grid, so scrolling and item clicks still
            // work.
            return false;
        }
    };


    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        int lastFirstItem = 0;
        int scrollState;

        @Override
        public void onScrollStateChanged(AbsListView view, int tempScrollState) {
            scrollState = tempScrollState;
            // Each change of scroll state while the end is in view asks for the next page, under
            // the same guards as the other load-more trigger.
            if (lastItemVisible && !noMoreData && !loading) {
                currentPage = loadedPage + 1;
                loadFlips(currentPage, PAGE_SIZE);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Counts the second-to-last item as the end. For example, with 20 first, 9 visible and
            // 30 in total, 29 >= 29 is true.
            lastItemVisible = (totalItemCount > 0)
                    && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            // The bar always comes back when the grid is at the top.
            if (firstVisibleItem == 0) {
                showBottomBar();
            }
            if (firstVisibleItem > 0) {
                // Only flings move the bar here: moving down the list hides it, and moving back up
                // shows it.
                if (firstVisibleItem > lastFirstItem && scrollState == SCROLL_STATE_FLING) {
                    hideBottomBar();
                }
                if (firstVisibleItem < lastFirstItem && scrollState == SCROLL_STATE_FLING) {
                    showBottomBar();
                }
            }
            lastFirstItem = firstVisibleItem;
        }
    };

    /**
     * Cancels any running hide and returns early if a show is already running. It then animates
     * translationY from its current value to 0 over 300 ms, so an interrupted hide reverses from
     * where it stopped.
     */
    private void showBottomBar() {
        if (hideBottomAnimator != null && hideBottomAnimator.isRunning()) {
            hideBottomAnimator.cancel();
        }
        if (showBottomAnimator != null && showBottomAnimator.isRunning()) {
            return;
        }

        showBottomAnimator = new AnimatorSet();
        ObjectAnimator oa = ObjectAnimator.ofFloat(bottomBar, "translationY",
                bottomBar.getTranslationY(), 0);
        ArrayList<Animator> objs = new ArrayList<>();

        objs.add(oa);
        showBottomAnimator.setDuration(300);
        showBottomAnimator.playTogether(objs);
        showBottomAnimator.start();
    }

    /**
     * The reverse of showBottomBar: it moves the bar down by its own height over 200 ms, starting
     * from its current translation.
     */
    private void hideBottomBar() {
        if (showBottomAnimator != null && showBottomAnimator.isRunning()) {
            showBottomAnimator.cancel();
        }
        if (hideBottomAnimator != null && hideBottomAnimator.isRunning()) {
            return;
        }

        hideBottomAnimator = new AnimatorSet();
        ObjectAnimator oa = ObjectAnimator.ofFloat(bottomBar, "translationY",
                bottomBar.getTranslationY(), bottomBar.getHeight());
        ArrayList<Animator> objs = new ArrayList<>();

        objs.add(oa);
        hideBottomAnimator.setDuration(200);
        hideBottomAnimator.playTogether(objs);
        hideBottomAnimator.start();
    }
}
